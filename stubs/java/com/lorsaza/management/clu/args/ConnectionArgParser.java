// Stand-in for the management host's framework: parses a tool's options (jargs) with its connection options, and checks the rules between options.
package com.lorsaza.management.clu.args;

import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser;
import jargs.gnu.CmdLineParser.Option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionArgParser {
	public static final Option OPTION_HOST = new Option.StringOption("host");
	public static final Option OPTION_PORT = new Option.IntegerOption("port");
	public static final Option OPTION_VERBOSE = new Option.BooleanOption('v', "verbose");

	private final CmdLineParser parser = new CmdLineParser();
	private final List<Option> options = new ArrayList<Option>();
	/** Each rule: its kind and its options. */
	private final List<Object[]> rules = new ArrayList<Object[]>();
	private final List<Object[]> selections = new ArrayList<Object[]>();
	private final Map<Option, Object> values = new HashMap<Option, Object>();

	public ConnectionArgParser() {
		addOption(OPTION_HOST);
		addOption(OPTION_PORT);
		addOption(OPTION_VERBOSE);
	}

	public Option addOption(Option option) {
		options.add(option);
		return parser.addOption(option);
	}

	/** When op is given, required must be given too. */
	public void needingOption(Option op, Option required) {
		rules.add(new Object[] { "needs", new Option[] { op, required } });
	}

	/** When op is given, none of the rejected options may be. */
	public void invalidAnotherOption(Option op, Option[] rejected) {
		for (Option r : rejected)
			rules.add(new Object[] { "rejects", new Option[] { op, r } });
	}

	/** When op is given, the group's options are given all together or not at all. */
	public void groupOption(Option op, Option[] group) {
		Option[] withOp = new Option[group.length + 1];
		withOp[0] = op;
		System.arraycopy(group, 0, withOp, 1, group.length);
		rules.add(new Object[] { "group", withOp });
	}

	/** When op is given, exactly one of the alternatives (each an Option[]) is given whole. */
	public void selectGroupOption(Option op, Object[] alternatives) {
		selections.add(new Object[] { op, alternatives });
	}

	/** At most one option of the group is given. */
	public void mutualExclusiveOptionGroup(Option[] group) {
		rules.add(new Object[] { "exclusive", group });
	}

	/** Parses the arguments and checks the rules; a broken rule throws IllegalArgumentException. */
	public void parse(String[] args) throws CmdLineParser.OptionException {
		parser.parse(args);
		if (parser.getRemainingArgs().length > 0)
			throw new IllegalArgumentException("Unexpected argument " + parser.getRemainingArgs()[0]);
		for (Option o : options) {
			Object v = parser.getOptionValue(o);
			if (v != null)
				values.put(o, v);
		}
		for (Object[] rule : rules) {
			Option[] os = (Option[]) rule[1];
			switch ((String) rule[0]) {
			case "needs":
				if (given(os[0]) && !given(os[1]))
					throw new IllegalArgumentException(name(os[0]) + " requires " + name(os[1]));
				break;
			case "rejects":
				if (given(os[0]) && given(os[1]))
					throw new IllegalArgumentException(name(os[0]) + " cannot be used with " + name(os[1]));
				break;
			case "group":
				int n = 0;
				for (int j = 1; j < os.length; j++)
					n += given(os[j]) ? 1 : 0;
				if (given(os[0]) && n > 0 && n < os.length - 1)
					throw new IllegalArgumentException(name(os[0]) + " needs all of " + names(os, 1) + " together");
				break;
			default:
				int count = 0;
				for (Option o : os)
					count += given(o) ? 1 : 0;
				if (count > 1)
					throw new IllegalArgumentException("Only one of " + names(os, 0) + " may be given");
			}
		}
		for (Object[] s : selections) {
			if (!given((Option) s[0]))
				continue;
			int whole = 0;
			List<String> choices = new ArrayList<String>();
			for (Object alternative : (Object[]) s[1]) {
				boolean all = true;
				for (Option o : (Option[]) alternative)
					all &= given(o);
				whole += all ? 1 : 0;
				choices.add(names((Option[]) alternative, 0));
			}
			if (whole != 1)
				throw new IllegalArgumentException(name((Option) s[0]) + " needs exactly one of: " + String.join(" or ", choices));
		}
	}

	private boolean given(Option o) {
		return values.containsKey(o);
	}

	private static String name(Option o) {
		return "--" + o.longForm();
	}

	private static String names(Option[] os, int from) {
		List<String> names = new ArrayList<String>();
		for (int j = from; j < os.length; j++)
			names.add(name(os[j]));
		return String.join(", ", names);
	}

	/** The operation the options choose; none here, the tool's parser chooses. */
	public Operation getOperation() {
		return null;
	}

	/** The option's value (it may be read many times), or null when it was not given. */
	public Object getOptionValue(Option option) {
		return values.get(option);
	}

	public boolean getVerbose() {
		return values.containsKey(OPTION_VERBOSE);
	}

	/** Every option's long name, for the usage text. */
	public String getUsage() {
		StringBuilder sb = new StringBuilder();
		for (Option o : options)
			sb.append(" [").append(o.shortForm() != null ? "-" + o.shortForm() + "|" : "").append(name(o))
					.append(o.wantsValue() ? " value" : "").append(']');
		return sb.toString();
	}
}
