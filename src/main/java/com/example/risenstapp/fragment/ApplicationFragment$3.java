package com.example.risenstapp.fragment;

import com.example.risenstapp.activity.HomePageActivity;

import java.util.TimerTask;

/**
 * Timer task that advances the carousel, wrapping by the size of the shared index list data.
 */
class ApplicationFragment$3 extends TimerTask {
    final /* synthetic */ ApplicationFragment this$0;

    ApplicationFragment$3(ApplicationFragment fragment) {
        this.this$0 = fragment;
    }

    public void run() {
        // The page count comes from HomePageActivity.indexDataModel.listData, which must be
        // non-null when the timer fires; with 5 entries, page 4 wraps to 0.
        if (this.this$0.sv.currentPage == HomePageActivity.indexDataModel.listData.size() - 1) {
            this.this$0.sv.gotoPage(0);
        } else {
            this.this$0.sv.nextPage();
        }
    }
}
