/*
 * Turns a byte count into a whole number in the largest unit it strictly exceeds, truncating; 1536
 * gives "1 Kb", while exactly 1024 stays "1024 b".
 */
package com.app.vfeed.post.util;

public class SizeChange {
    public String get(long size){

        if(size > (1024*1024*1024)){
            long gb = size / (1024*1024*1024);
            return gb+" Gb";
        }
        else if(size > (1024*1024)){
            long mb = size / (1024*1024);
            return mb+" Mb";
        }
        else if(size > 1024){
            long kb = size / 1024;
            return kb+" Kb";
        }
        else return size+" b";
    }
}
