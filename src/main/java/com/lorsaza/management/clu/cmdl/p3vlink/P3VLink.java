/*
 * Command-line entry point that builds the shared command-line driver around a P3VLinkParser,
 * names p3vlink.properties as both default config resource and file, and exits the JVM with the
 * status that run returns.
 */
package com.lorsaza.management.clu.cmdl.p3vlink;

import com.lorsaza.management.clu.cmdlineutils.CommonMain;

public class P3VLink extends CommonMain {
    public String toString() {
        return super.toString();
    }

    /**********
     * Creates a new <code>P3VLink</code> instance.
     */
    public P3VLink() {
        super(new P3VLinkParser());
    }

    public String getDefaultConfFileResourceName() {
        return "p3vlink.properties";
    }

    public String getDefaultConfFileName() {
        return "p3vlink.properties";
    }

    public static void main(String[] args) {
        System.exit(new P3VLink().run(args));
    }

}
