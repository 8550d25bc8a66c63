/*
 * Plain carrier with getters and setters: each setter stores its argument unchanged and nothing is
 * derived. Java serialization copies the whole object graph, so the runtime value of every field
 * must be serializable too. No serialVersionUID is declared, so the runtime derives one from the
 * class's shape.
 */
package com.tordara.ocr.data.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page (path of its image) or one saved record (its lists as JSON strings, see curPhotoDal).
 * Serializable because lists of it travel between screens as Intent extras.
 */
public class imgPathBean implements Serializable {
    private String path;
    private String name;
    private String number;
    private String date;
    private String dateUid;
    private String log_id;
    private String resultListJson;
    private String ocrResult;
    /**
     * Declared as List, so the object given to setList must itself be serializable: an ArrayList
     * works, but a subList view of one makes the write fail with NotSerializableException.
     */
    private List<String> list;
    /**
     * The inner lists hold WordsResultBean, which is Serializable, so this field can travel with
     * the object; it has a setter here but no getter.
     */
    private ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> resultList;
    /**
     * Starts false; only setSelect changes it.
     */
    private boolean select;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateUid() {
        return dateUid;
    }

    public void setDateUid(String dateUid) {
        this.dateUid = dateUid;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getResultListJson() {
        return resultListJson;
    }

    public void setResultListJson(String resultListJson) {
        this.resultListJson = resultListJson;
    }

    public String getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }

    public List<String> getList() {
        return list;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public void setResultList(ArrayList<ArrayList<PpOcrResultBean.DataBean.ResultBean.WordsResultBean>> resultList) {
        this.resultList = resultList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
