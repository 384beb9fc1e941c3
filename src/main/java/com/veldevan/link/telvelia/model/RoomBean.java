/*
 * Plain serializable room record whose public fields callers read and write directly, with no
 * getters, setters or checks.
 */
package com.veldevan.link.telvelia.model;

import java.io.Serializable;

/**
 * A room of the home: its id and name, how many devices it holds, whether it is the default room,
 * its header image, and for rooms the user picks but that do not exist yet, needCreate and the
 * recommendation state.
 */
public class RoomBean implements Serializable {
    public String roomId;
    public String name;
    public int deviceCnt;
    public boolean defaulted;
    public String backgroudImage;
    public boolean needCreate;
    public int recommendStatus;
    public boolean isCurrent;
    public int orderNum;

    @Override
    public String toString() {
        // isCurrent and orderNum are not printed here.
        return "RoomBean{" +
                "roomId='" + roomId + '\'' +
                ", name='" + name + '\'' +
                ", deviceCnt=" + deviceCnt +
                ", defaulted=" + defaulted +
                ", backgroudImage='" + backgroudImage + '\'' +
                ", needCreate=" + needCreate +
                ", recommendStatus=" + recommendStatus +
                '}';
    }
}
