/*
 * Holds one banner entry as an integer id paired with a cover image address, and can build a fixed
 * starter list of such entries. Instances are Serializable, so they can be written and read back
 * with Java serialization.
 */
package com.solnevio.gamecenter.item.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * banner 广告数据
 */
public class BannerApp implements Serializable{
    
    private static final long serialVersionUID = 5573666928362440003L;
    /** 游戏id */
    private int id;
    /** 游戏图片 */
    private String fullCover;
    
    public BannerApp() {
        
    }
    
    public BannerApp(int id, String cover) {
        this.id = id;
        this.fullCover = cover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFullCover() {
        return fullCover;
    }

    public void setFullCover(String fullCover) {
        this.fullCover = fullCover;
    }
    
    /**
     * Builds a new mutable list on every call. The list holds three entries with ids 0, 1 and 2 in
     * that order, each pointing at a fixed image address.
     */
    public static List<BannerApp> initData(){
        List<BannerApp> temp = new ArrayList<BannerApp>();
        temp.add(new BannerApp(0, "http://cdn.gamecenter.example/game/slider/201305/31/1369984574789_hoho.jpg"));
        temp.add(new BannerApp(1, "http://cdn.gamecenter.example/game/slider/201306/09/1370767049768_shiqianzuiren.jpg"));
        temp.add(new BannerApp(2, "http://cdn.gamecenter.example/game/slider/201306/17/1371462320653_dabiaoti.jpg"));
        return temp;
    }
}
