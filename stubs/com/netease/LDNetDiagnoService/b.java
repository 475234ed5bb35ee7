// Replacement of the LDNetDiagnoService library's listener (scrambled as com.netease.LDNetDiagnoService.b) doing real work: receives a diagnosis' text.
package com.netease.LDNetDiagnoService;

/** Told, on the main thread, each line of a diagnosis as it is made and then the whole report. */
public interface b {
    /** The whole report, once the diagnosis has finished. */
    void a(String report);

    /** One more line of the report, while the diagnosis runs. */
    void b(String line);
}
