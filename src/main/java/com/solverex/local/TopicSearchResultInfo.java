package com.solverex.local;

import com.solverex.util.SPKeys;

/**
 * The health circle search history. It works like SearchResultInfo but is stored under
 * key_topic_search_history, so the two histories stay apart.
 */
public class TopicSearchResultInfo extends SearchResultInfo {

    /**
     * @return the stored history, or null when none is stored
     */
    public static TopicSearchResultInfo readObject() {
        return readObject(SPKeys.KEY_TOPIC_SEARCH_HISTORY, TopicSearchResultInfo.class);
    }

    @Override
    protected String getKey() {
        return SPKeys.KEY_TOPIC_SEARCH_HISTORY;
    }
}
