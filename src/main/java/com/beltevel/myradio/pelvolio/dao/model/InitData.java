/*
 * Holds three groups of settings, each in its own inner class reached through getters: boolean
 * feature switches, integer share counts and share text strings. The three references start null
 * and are filled only by setters, so callers must null-check them before reading. Because the
 * inner classes are non-static, each of their instances is tied to an enclosing InitData object.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class InitData {
    /**
     * Null until setSwitches runs; until then toString prints switches=null.
     */
    private Switches switches;

    private CountShare countshare;

    private WordShare wordshare;

    public void setSwitches(Switches switches) {
        this.switches = switches;
    }

    public Switches getSwitches() {
        return switches;
    }

    public CountShare getCountshare() {
        return countshare;
    }

    public void setCountshare(CountShare countshare) {
        this.countshare = countshare;
    }

    public WordShare getWordshare() {
        return wordshare;
    }

    public void setWordshare(WordShare wordshare) {
        this.wordshare = wordshare;
    }

    @Override
    public String toString() {
        // Embeds each inner object's own toString, or 'null' for any reference not yet set.
        return "InitData [switches=" + switches + ", countshare=" + countshare + ", wordshare=" + wordshare + "]";
    }

    /**
     * Non-static inner class. Outside code must create it as initData.new Switches(), and every
     * instance keeps a hidden reference to that InitData.
     */
    public class Switches {
        /**
         * All seven flags default to false, so an unset switch reads as false.
         */
        private boolean idfaAD;
        private boolean kaolaPush;
        private boolean setBanner;
        private boolean playerShareTips;
        private boolean playerShareFlow;
        private boolean playerLikeFlow;
        private boolean shareReport;

        public boolean isKaolaPush() {
            return kaolaPush;
        }

        public void setKaolaPush(boolean kaolaPush) {
            this.kaolaPush = kaolaPush;
        }

        public boolean isIdfaAD() {
            return idfaAD;
        }

        public void setIdfaAD(boolean idfaAD) {
            this.idfaAD = idfaAD;
        }

        public boolean isSetBanner() {
            return setBanner;
        }

        public void setSetBanner(boolean setBanner) {
            this.setBanner = setBanner;
        }

        public boolean isPlayerShareTips() {
            return playerShareTips;
        }

        public void setPlayerShareTips(boolean playerShareTips) {
            this.playerShareTips = playerShareTips;
        }

        public boolean isPlayerShareFlow() {
            return playerShareFlow;
        }

        public void setPlayerShareFlow(boolean playerShareFlow) {
            this.playerShareFlow = playerShareFlow;
        }

        public boolean isPlayerLikeFlow() {
            return playerLikeFlow;
        }

        public void setPlayerLikeFlow(boolean playerLikeFlow) {
            this.playerLikeFlow = playerLikeFlow;
        }

        /**
         * Prints the fields in a different order from their declaration, with kaolaPush last.
         */
        @Override
        public String toString() {
            return "Switches [idfaAD=" + idfaAD + ", setBanner=" + setBanner + ", playerShareTips=" + playerShareTips
                    + ", playerShareFlow=" + playerShareFlow + ", playerLikeFlow=" + playerLikeFlow + ", shareReport="
                    + shareReport + ", kaolaPush=" + kaolaPush + "]";
        }

        /**
         * Declared after toString but belongs with the other switch accessors; defaults to false.
         */
        public boolean isShareReport() {
            return shareReport;
        }

        public void setShareReport(boolean shareReport) {
            this.shareReport = shareReport;
        }
    }

    /**
     * Also a non-static inner class; both counts default to 0.
     */
    public class CountShare {
        private int topicShare;
        private int likeShare;

        public int getTopicShare() {
            return topicShare;
        }

        public void setTopicShare(int topicShare) {
            this.topicShare = topicShare;
        }

        public int getLikeShare() {
            return likeShare;
        }

        public void setLikeShare(int likeShare) {
            this.likeShare = likeShare;
        }

        /**
         * Prints likeShare before topicShare, the reverse of the field order.
         */
        @Override
        public String toString() {
            return "CountShare [likeShare=" + likeShare + ", topicShare=" + topicShare + "]";
        }


    }

    /**
     * Non-static inner class whose two strings start empty rather than null.
     */
    public class WordShare {

        private String playerLikeWeibo = "";
        private String playerShareWeibo = "";

        public String getPlayerLikeWeibo() {
            return playerLikeWeibo;
        }

        public void setPlayerLikeWeibo(String playerLikeWeibo) {
            this.playerLikeWeibo = playerLikeWeibo;
        }

        public String getPlayerShareWeibo() {
            return playerShareWeibo;
        }

        public void setPlayerShareWeibo(String playerShareWeibo) {
            this.playerShareWeibo = playerShareWeibo;
        }

        @Override
        public String toString() {
            // The output label is spelled Wordshare, so log searches for this object must use that
            // spelling.
            return "Wordshare [playerLikeWeibo=" + playerLikeWeibo + ", playerShareWeibo=" + playerShareWeibo + "]";
        }
    }
}
