// Stand-in for Answers (not served here): a search event.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        attributes.put("query", query);
        return this;
    }
}
