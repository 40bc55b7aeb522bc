// Stand-in for the analytics SDK's VdsAgent (an outside service that can't be had here): only the
// members the project calls. It keeps the current page, the page impressions and the clicked views.
package com.growingio.android.sdk.agent;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VdsAgent {

    public static String currentPage;
    public static final List<String> impressions = new ArrayList<>();
    public static final List<View> clickedViews = new ArrayList<>();

    public static void onNewIntent(Object object, Intent intent) {
    }

    public static void clickOnRNView(View view) {
        clickedViews.add(view);
    }

    public static void changeRNPage(String page) {
        currentPage = page;
    }

    public static void saveRNPageImpression() {
        impressions.add(currentPage);
    }
}
