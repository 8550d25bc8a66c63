package com.tordara.ocr.data.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of /api/onceocr: the free count left and the result, one words entry per text line.
 */
public class PpOcrResultBean {
    private int error;
    private String msg;
    private DataBean data;

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int free_times;
        private ResultBean result;

        public int getFree_times() {
            return free_times;
        }

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            private String log_id;
            private ArrayList<WordsResultBean> words_result;

            public String getLog_id() {
                return log_id;
            }

            public ArrayList<WordsResultBean> getWords_result() {
                return words_result;
            }

            /**
             * Serializable because the result lists travel between screens as Intent extras.
             */
            public static class WordsResultBean implements Serializable {
                private String words;

                public String getWords() {
                    return words;
                }
            }
        }
    }
}
