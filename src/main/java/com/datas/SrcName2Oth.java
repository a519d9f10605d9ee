/*
 * Holds one row of the name table: a source name, which is its key, and the English name it maps
 * to.
 */
package com.datas;

/**
 * A source name and its English translation.
 */
public class SrcName2Oth {
    public String srcName;
    public String enName;

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getEnName() {
        return enName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }
}
