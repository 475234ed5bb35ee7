// Replacement of the LDNetDiagnoService library's app info (scrambled as com.netease.b.a) doing real work: who runs the diagnosis, written at the top of each report.
package com.netease.b;

/** App and user details that head a network diagnosis report. Null fields are left out. */
public class a {
    /** Device (client) id. */
    public String b;
    /** App version. */
    public String c;
    /** App name. */
    public String d;
    /** User (account) id. */
    public String e;
}
