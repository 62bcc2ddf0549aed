/*
 * Gathers several values into one object: the csc flag, an upgrade version model, hot search
 * words, a server time, a SAQ model, issues, a begin page and an ip string. Every field is a plain
 * mutable property with no validation. Object fields stay null until set, csc is false and
 * serverTime is 0, so readers must tell a missing value from a real one.
 */
package com.cyvilix.comics.now.model.init;

import com.cyvilix.comics.now.HotSearch;
import com.cyvilix.comics.now.Issue;
import com.cyvilix.comics.now.model.BaseModel;

import java.util.List;

public class ModelInit extends BaseModel {
    private boolean   csc;
    private ModelVersion upgrade;
    private List<HotSearch> hotWord;
    /**
     * Holds 0 when never set, the same value that a real zero would give.
     */
    private long serverTime;
    private ModelSaq SAQ;
    /**
     * Stored by reference; changes made through the list returned by getIssues show up in this
     * object.
     */
    private List<Issue> issues;
    private ModelBeginPage beginPage;
    private String ip;

    public boolean isCsc() {
        return csc;
    }

    public void setCsc(boolean csc) {
        this.csc = csc;
    }

    public ModelVersion getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(ModelVersion upgrade) {
        this.upgrade = upgrade;
    }

    public List<HotSearch> getHotWord() {
        return hotWord;
    }

    public void setHotWord(List<HotSearch> hotWord) {
        this.hotWord = hotWord;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public ModelSaq getSAQ() {
        return SAQ;
    }

    public void setSAQ(ModelSaq SAQ) {
        this.SAQ = SAQ;
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public void setIssues(List<Issue> issues) {
        this.issues = issues;
    }

    public ModelBeginPage getBeginPage() {
        return beginPage;
    }

    public void setBeginPage(ModelBeginPage beginPage) {
        this.beginPage = beginPage;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
