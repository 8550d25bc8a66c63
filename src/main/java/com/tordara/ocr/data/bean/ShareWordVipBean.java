/*
 * Pairs an image path with a list of word results of PpOcrResultBean's nested WordsResultBean
 * type. The setters keep the exact references they are given.
 */
package com.tordara.ocr.data.bean;

import java.util.List;

public class ShareWordVipBean {
    private String imgPath;
    private List<PpOcrResultBean.DataBean.ResultBean.WordsResultBean> wordsResultBeans;

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public List<PpOcrResultBean.DataBean.ResultBean.WordsResultBean> getWordsResultBeans() {
        return wordsResultBeans;
    }

    public void setWordsResultBeans(List<PpOcrResultBean.DataBean.ResultBean.WordsResultBean> wordsResultBeans) {
        this.wordsResultBeans = wordsResultBeans;
    }
}
