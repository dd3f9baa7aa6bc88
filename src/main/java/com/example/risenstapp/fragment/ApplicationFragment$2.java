package com.example.risenstapp.fragment;

import java.util.TimerTask;

/**
 * Timer task that steps the carousel forward one page and wraps to the first page after the last
 * of the strings entries.
 */
class ApplicationFragment$2 extends TimerTask {
    final /* synthetic */ ApplicationFragment this$0;

    ApplicationFragment$2(ApplicationFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        // Wrap when the current page is the last index of strings; with 4 strings, page 3 goes
        // back to page 0.
        if (this.this$0.sv.currentPage == this.this$0.strings.length - 1) {
            this.this$0.sv.gotoPage(0);
        } else {
            this.this$0.sv.nextPage();
        }
    }
}
