/*
 * Declares the P3VLink command-line options and the rules between them, then maps a parsed command
 * line to a P3VLinkOperation. The constructor registers each option with the inherited
 * ConnectionArgParser and attaches needs and forbids rules to the operation switches. It also
 * gathers most of those switches into one mutually exclusive group. getOperation first lets the
 * base class claim the command line, then tests the switches in a fixed order and returns an
 * operation built from a numeric code and this parser.
 */
package com.lorsaza.management.clu.cmdl.p3vlink;

import com.lorsaza.management.clu.args.ConnectionArgParser;
import com.lorsaza.management.clu.args.FileOnExistingDirOption;
import com.lorsaza.management.clu.args.SeparatedValuesOption;
import com.lorsaza.management.clu.operation.Operation;

import jargs.gnu.CmdLineParser.Option;
import jargs.gnu.CmdLineParser.Option.BooleanOption;
import jargs.gnu.CmdLineParser.Option.IntegerOption;
import jargs.gnu.CmdLineParser.Option.StringOption;

import java.util.ArrayList;
import java.util.List;

/**********
 * The <code>P3VLinkParser</code> class defines all the possible
 * options for the P3VLink application.
 * This class also sets up the restrictions (in the constructor) on the
 * various combination of parameter.  Example of possible restrictions include:
 *
 * * Option X needs Option Y to be set.
 * * Option P is mutually exclusive with Option Q and Option R.
 * 
 */
public class P3VLinkParser extends ConnectionArgParser {

    /**
     * Flag-only operation switches with long names alone; each of these maps to one operation code
     * in getOperation.
     */
    public static final Option OPTION_SHOW = new BooleanOption("show");
    public static final Option OPTION_SHOW_DEVICE_INFO = new BooleanOption("show-device");
    public static final Option OPTION_SHOW_VLINK_DATA = new BooleanOption("show-vlink-data");
    public static final Option OPTION_SHOW_VLINKS = new BooleanOption("show-vlinks");
    public static final Option OPTION_SHOW_SUBS = new BooleanOption("show-subs");
    public static final Option OPTION_RESYNC_VLINKS = new BooleanOption("resync");
    public static final Option OPTION_RESYNC_ALL_VLINKS = new BooleanOption("resync-all");
    public static final Option OPTION_START_QUERY = new BooleanOption("start-query");
    public static final Option OPTION_SHOW_SUBS_PARTIAL_VLINK = new BooleanOption("show-subs-partial-vlink");
    public static final Option OPTION_QUERY_SUBS_PARTIAL_VLINK = new BooleanOption("query-subs-partial-vlink");
    public static final Option OPTION_IMPORT_SUBS_INTO_DB = new BooleanOption("import-subs-into-db");

    public static final Option OPTION_OUTPUT_FILE = new FileOnExistingDirOption('o', "output");

    public static final Option OPTION_REMOVE_DEVICE = new BooleanOption("remove-device");

    public static final Option OPTION_ENABLE_LOGGING = new BooleanOption("enable-logging");
    public static final Option OPTION_DISABLE_LOGGING = new BooleanOption("disable-logging");

    /**
     * These three are operation switches too, but the constructor never adds them to the exclusive
     * group.
     */
    public static final Option OPTION_SET_DEVICE_HOST_NAME = new BooleanOption("set-host-name");
    public static final Option OPTION_GET_DEVICE_INTERNAL = new BooleanOption("get-device-internal-data");
    public static final Option OPTION_RESET_DEVICE_CNT = new BooleanOption("reset-device_internal_cnt");

    /**
     * The d, n, f and m options are built with ',' as the separator; the others take a single
     * string, an integer or nothing.
     */
    public static final Option OPTION_DEVICE = new SeparatedValuesOption("d", "device", ',');
    public static final Option OPTION_SCE = new SeparatedValuesOption("n", "ne-name", ',');
    public static final Option OPTION_DIRECTION = new StringOption("direction");
    /**
     * Parsed as an integer by jargs, so its value comes back as an Integer rather than a String.
     */
    public static final Option OPTION_VLINK_ID = new IntegerOption("vlink-id");
    public static final Option OPTION_VLINK_NAME = new StringOption("vlink-name");
    public static final Option OPTION_CHANNEL_NAME = new StringOption("channel-name");
    public static final Option OPTION_PREFIX = new StringOption("prefix");
    /**
     * A modifier flag, not an operation: it is left out of the exclusive group and getOperation
     * never reads it.
     */
    public static final Option OPTION_DETAIL = new BooleanOption("detail");
    public static final Option OPTION_IMPORT_CMTS_DETAILS = new BooleanOption("import-cmts-details");
    public static final Option OPTION_FILE_NAME = new StringOption("file-name");
    public static final Option OPTION_SHOW_VLINK_MAPPINGS = new BooleanOption("show-vlink-mappings");
    public static final Option OPTION_HOST_NAME = new StringOption("host-name");
    public static final Option OPTION_VALIDATE_CMTS_DETAILS = new BooleanOption("validate-cmts-details");
    public static final Option OPTION_FILE = new SeparatedValuesOption("f", "file", ',');
    public static final Option OPTION_SNMP_BG_QUERY = new BooleanOption("snmp-bg-query");
    /**
     * Only snmp-bg-query requires this option; it is registered as a plain option, not as an
     * operation.
     */
    public static final Option OPTION_QUERY_MODE = new SeparatedValuesOption("m", "mode", ',');
    public static final Option OPTION_IMPORT_SUBS_INTO_QUEUE = new BooleanOption("import-queue");

    /** mutual exclusive options group of option to set operation
     * add new operation option here
     */
    private Option[] deviceOperationOptionGroup;

    public P3VLinkParser() {
        // Raw list that collects the operation switches in registration order; it only feeds the
        // group array built at the end.
        List deviceOperationOptionList = new ArrayList();

        //any ways can be used
        addOption(OPTION_DEVICE);
        // Modifier options carry no rules of their own; whether one is allowed depends on the
        // chosen switch, through the invalidAnotherOption lists below.
        addOption(OPTION_PREFIX);
        addOption(OPTION_VLINK_ID);
        addOption(OPTION_VLINK_NAME);
        addOption(OPTION_CHANNEL_NAME);
        addOption(OPTION_DIRECTION);
        addOption(OPTION_SCE);
        addOption(OPTION_DETAIL);
        addOption(OPTION_HOST_NAME);
        addOption(OPTION_FILE_NAME);
        addOption(OPTION_FILE);

        // i/o
        addOption(OPTION_OUTPUT_FILE);

        //Mutual exclusive and mandatory option
        //Will add new operation option to the list "deviceOperationOptionGroup"
        //you also can set required options
        //and invalid options for your new operation option
        addOption(OPTION_SHOW);
        deviceOperationOptionList.add(OPTION_SHOW);
        // show needs nothing and forbids all eight selector options, but host-name, file-name,
        // file and output are not in its list.
        invalidAnotherOption(OPTION_SHOW,
                new Option[] {OPTION_DEVICE, OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION, OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_SHOW_DEVICE_INFO);
        deviceOperationOptionList.add(OPTION_SHOW_DEVICE_INFO);
        // show-device must come with the device option; it forbids the vlink and ne-name options
        // yet still allows detail.
        needingOption(OPTION_SHOW_DEVICE_INFO, OPTION_DEVICE);
        invalidAnotherOption(OPTION_SHOW_DEVICE_INFO,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION, OPTION_SCE});

        addOption(OPTION_SHOW_VLINKS);
        deviceOperationOptionList.add(OPTION_SHOW_VLINKS);
        // show-vlinks needs ne-name; prefix is not in its forbidden list, so it may be combined
        // with it.
        needingOption(OPTION_SHOW_VLINKS, OPTION_SCE);
        invalidAnotherOption(OPTION_SHOW_VLINKS,
                new Option[] {OPTION_DEVICE, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION, OPTION_DETAIL});

        addOption(OPTION_SHOW_VLINK_DATA);
        deviceOperationOptionList.add(OPTION_SHOW_VLINK_DATA);
        // The id route to show-vlink-data uses vlink-id, ne-name and direction together; the name
        // route uses vlink-name alone.
        Option[] showDataByIdOption = {OPTION_VLINK_ID, OPTION_SCE, OPTION_DIRECTION};
        Option[] showDataByNameOption = {OPTION_VLINK_NAME};
        groupOption(OPTION_SHOW_VLINK_DATA, showDataByIdOption);
        // selectGroupOption receives both arrays as the alternatives, while the line above binds
        // the three id-route options as a group; channel-name is not forbidden.
        selectGroupOption(OPTION_SHOW_VLINK_DATA, new Object[] {showDataByIdOption, showDataByNameOption});
        invalidAnotherOption(OPTION_SHOW_VLINK_DATA,
                new Option[] {OPTION_DEVICE, OPTION_PREFIX, OPTION_DETAIL});

        addOption(OPTION_SHOW_SUBS);
        deviceOperationOptionList.add(OPTION_SHOW_SUBS);
        // show-subs needs nothing and forbids only ne-name and detail, so device, prefix, vlink
        // and channel options pass through.
        invalidAnotherOption(OPTION_SHOW_SUBS,
                new Option[] {OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_RESYNC_VLINKS);
        deviceOperationOptionList.add(OPTION_RESYNC_VLINKS);
        // resync needs ne-name and forbids the seven other selectors, prefix included.
        needingOption(OPTION_RESYNC_VLINKS, OPTION_SCE);
        invalidAnotherOption(OPTION_RESYNC_VLINKS,
                new Option[] {OPTION_DEVICE, OPTION_PREFIX, OPTION_VLINK_ID,
                              OPTION_VLINK_NAME, OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_DETAIL});

        addOption(OPTION_RESYNC_ALL_VLINKS);
        deviceOperationOptionList.add(OPTION_RESYNC_ALL_VLINKS);
        // resync-all needs nothing and forbids all eight selectors.
        invalidAnotherOption(OPTION_RESYNC_ALL_VLINKS,
                new Option[] {OPTION_DEVICE, OPTION_PREFIX, OPTION_VLINK_ID,
                              OPTION_VLINK_NAME, OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_START_QUERY);
        deviceOperationOptionList.add(OPTION_START_QUERY);
        // start-query, both partial-vlink switches, remove-device and the two logging switches
        // share one pattern: device is required and the seven other selectors are forbidden.
        needingOption(OPTION_START_QUERY, OPTION_DEVICE);
        invalidAnotherOption(OPTION_START_QUERY,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID,
                              OPTION_VLINK_NAME, OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_SHOW_SUBS_PARTIAL_VLINK);
        deviceOperationOptionList.add(OPTION_SHOW_SUBS_PARTIAL_VLINK);
        needingOption(OPTION_SHOW_SUBS_PARTIAL_VLINK, OPTION_DEVICE);
        invalidAnotherOption(OPTION_SHOW_SUBS_PARTIAL_VLINK,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_QUERY_SUBS_PARTIAL_VLINK);
        deviceOperationOptionList.add(OPTION_QUERY_SUBS_PARTIAL_VLINK);
        needingOption(OPTION_QUERY_SUBS_PARTIAL_VLINK, OPTION_DEVICE);
        invalidAnotherOption(OPTION_QUERY_SUBS_PARTIAL_VLINK,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_IMPORT_SUBS_INTO_DB);
        deviceOperationOptionList.add(OPTION_IMPORT_SUBS_INTO_DB);
        needingOption(OPTION_IMPORT_SUBS_INTO_DB, OPTION_DEVICE);
        // Unlike the similar switches, import-subs-into-db also forbids file-name and file.
        invalidAnotherOption(OPTION_IMPORT_SUBS_INTO_DB,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL, OPTION_FILE_NAME, OPTION_FILE});

        addOption(OPTION_QUERY_MODE);

        addOption(OPTION_SNMP_BG_QUERY);
        deviceOperationOptionList.add(OPTION_SNMP_BG_QUERY);
        needingOption(OPTION_SNMP_BG_QUERY, OPTION_DEVICE);
        // Two needs rules, so both the device option and the mode option must appear; file-name
        // and file are forbidden as for import-subs-into-db.
        needingOption(OPTION_SNMP_BG_QUERY, OPTION_QUERY_MODE);
        invalidAnotherOption(OPTION_SNMP_BG_QUERY,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL, OPTION_FILE_NAME, OPTION_FILE});

        addOption(OPTION_REMOVE_DEVICE);
        deviceOperationOptionList.add(OPTION_REMOVE_DEVICE);
        needingOption(OPTION_REMOVE_DEVICE, OPTION_DEVICE);
        invalidAnotherOption(OPTION_REMOVE_DEVICE,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_ENABLE_LOGGING);
        deviceOperationOptionList.add(OPTION_ENABLE_LOGGING);
        needingOption(OPTION_ENABLE_LOGGING, OPTION_DEVICE);
        invalidAnotherOption(OPTION_ENABLE_LOGGING,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        addOption(OPTION_DISABLE_LOGGING);
        deviceOperationOptionList.add(OPTION_DISABLE_LOGGING);
        needingOption(OPTION_DISABLE_LOGGING, OPTION_DEVICE);
        invalidAnotherOption(OPTION_DISABLE_LOGGING,
                new Option[] {OPTION_PREFIX, OPTION_VLINK_ID, OPTION_VLINK_NAME,
                              OPTION_CHANNEL_NAME, OPTION_DIRECTION,
                              OPTION_SCE, OPTION_DETAIL});

        // These three switches get only needs rules and forbid nothing; set-host-name needs both
        // device and host-name.
        addOption(OPTION_SET_DEVICE_HOST_NAME);
        needingOption(OPTION_SET_DEVICE_HOST_NAME, OPTION_DEVICE);
        needingOption(OPTION_SET_DEVICE_HOST_NAME, OPTION_HOST_NAME);

        addOption(OPTION_GET_DEVICE_INTERNAL);
        needingOption(OPTION_GET_DEVICE_INTERNAL, OPTION_DEVICE);

        addOption(OPTION_RESET_DEVICE_CNT);
        needingOption(OPTION_RESET_DEVICE_CNT, OPTION_DEVICE);

        addOption(OPTION_IMPORT_CMTS_DETAILS);
        deviceOperationOptionList.add(OPTION_IMPORT_CMTS_DETAILS);
        // import-cmts-details needs the single-string file-name, while validate-cmts-details below
        // needs the comma-built file option.
        needingOption(OPTION_IMPORT_CMTS_DETAILS, OPTION_FILE_NAME);

        addOption(OPTION_VALIDATE_CMTS_DETAILS);
        deviceOperationOptionList.add(OPTION_VALIDATE_CMTS_DETAILS);
        needingOption(OPTION_VALIDATE_CMTS_DETAILS, OPTION_FILE);

        addOption(OPTION_SHOW_VLINK_MAPPINGS);
        // show-vlink-mappings has no needs or forbids rules; only group membership applies to it.
        deviceOperationOptionList.add(OPTION_SHOW_VLINK_MAPPINGS);

        addOption(OPTION_IMPORT_SUBS_INTO_QUEUE);
        deviceOperationOptionList.add(OPTION_IMPORT_SUBS_INTO_QUEUE);
        // import-queue needs file-name, like import-cmts-details.
        needingOption(OPTION_IMPORT_SUBS_INTO_QUEUE, OPTION_FILE_NAME);

        //-----------------------------------------------------------
        //must be after last Operation option has been added
        //set mutual exclusive options group
        deviceOperationOptionGroup = (Option[])deviceOperationOptionList.toArray(new Option[0]);

        mutualExclusiveOptionGroup(deviceOperationOptionGroup);
    }

    public String toString() {
        return super.toString();
    }

    public Operation getOperation() {
        // The base ConnectionArgParser gets first claim; any non-null operation it returns wins
        // over every P3VLink switch.
        Operation superOper = super.getOperation();
        if(superOper != null)
            return superOper;

        // Each switch reads back as a Boolean that is null when the switch was absent, so both the
        // null check and the value are tested.
        Boolean oper = null;
        // The first switch found set decides. Codes are fixed per switch, not by test position:
        // show-subs-partial-vlink is tested before query-subs-partial-vlink but yields 18 against
        // 17, and show-subs comes after import-subs-into-db yet yields 7.
        oper = (Boolean)getOptionValue(OPTION_SHOW);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(0, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_DEVICE_INFO);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(1, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_VLINKS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(2, this);


        oper = (Boolean)getOptionValue(OPTION_SHOW_VLINK_DATA);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(3, this);

        oper = (Boolean)getOptionValue(OPTION_RESYNC_VLINKS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(4, this);

        oper = (Boolean)getOptionValue(OPTION_RESYNC_ALL_VLINKS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(5, this);

        oper = (Boolean)getOptionValue(OPTION_START_QUERY);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(6, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_SUBS_PARTIAL_VLINK);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(18, this);

        oper = (Boolean)getOptionValue(OPTION_QUERY_SUBS_PARTIAL_VLINK);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(17, this);

        oper = (Boolean)getOptionValue(OPTION_IMPORT_SUBS_INTO_DB);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(20, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_SUBS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(7, this);

        oper = (Boolean)getOptionValue(OPTION_REMOVE_DEVICE);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(8, this);

        oper = (Boolean)getOptionValue(OPTION_ENABLE_LOGGING);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(9, this);

        oper = (Boolean)getOptionValue(OPTION_DISABLE_LOGGING);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(10, this);

        // set-host-name, get-device-internal-data and reset-device_internal_cnt sit outside the
        // exclusive group, so they can arrive with another switch; the earlier test then wins,
        // e.g. remove-device with set-host-name gives code 8, never 11.
        oper = (Boolean)getOptionValue(OPTION_SET_DEVICE_HOST_NAME);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(11, this);

        oper = (Boolean)getOptionValue(OPTION_GET_DEVICE_INTERNAL);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(12, this);

        oper = (Boolean)getOptionValue(OPTION_RESET_DEVICE_CNT);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(13, this);

        oper = (Boolean)getOptionValue(OPTION_IMPORT_CMTS_DETAILS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(14, this);

        oper = (Boolean)getOptionValue(OPTION_VALIDATE_CMTS_DETAILS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(15, this);

        oper = (Boolean)getOptionValue(OPTION_SHOW_VLINK_MAPPINGS);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(16, this);

        oper = (Boolean)getOptionValue(OPTION_IMPORT_SUBS_INTO_QUEUE);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(19, this);


        // snmp-bg-query is tested last and yields 21.
        oper = (Boolean)getOptionValue(OPTION_SNMP_BG_QUERY);
        if(oper != null && oper.booleanValue() == true)
            return new P3VLinkOperation(21, this);


        // Null here means the base class offered no operation and none of the P3VLink switches was
        // set.
        return null;
    }
}
