/*
 * Holds one country or region name with its dialling code and gives the name to the indexable list
 * as its sort and group key; setFieldIndexBy writes back into name itself.
 */
package com.zenrabex.qkk.account;

import me.yokeyword.indexablerv.IndexableEntity;

/**
 * 国家/地区和手机区号（assets/code.json 的一项），按名称建索引
 */
public class CountryCode implements IndexableEntity {
    private String name;
    private String code;
    /**
     * Set by the index library through setFieldPinyinIndexBy; nothing in this class reads it.
     */
    private String pinyin;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
