/*
 * Describes a product's setup page layout as a Parcelable: a product id, a sort value and a list
 * of PageLayoutBean elements, each with an action, a type, a name, a remark and content. The
 * string constants name the action and element values a layout can carry. Instances are rebuilt
 * from a Parcel through CREATOR, and that constructor also fills the shared static ELEMENT_LIST.
 * writeToParcel and the Parcel constructor must keep the same field order: productId, then
 * workTypeSort, then the typed list.
 */
package com.veldevan.independent.iot.api.req.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QueryLayoutPageResult implements Parcelable {

    private int productId;
    private List<PageLayoutBean> pageLayout;
    private int workTypeSort;

    /**
     * Shared by all instances and empty until the Parcel constructor runs. That constructor
     * appends the seven element names, ELEMENT_NAME_TITLE through ELEMENT_NAME_BUTTON_TWO, each
     * time it is called.
     */
    public static final List<String> ELEMENT_LIST = new ArrayList<>();

    //跳转
    public static final String ACTION_NEXT = "next";
    //返回
    public static final String ACTION_BACK = "back";
    //提示文档
    public static final String ACTION_TIP = "tip";
    //下一步 031
    public static final String ACTION_NEXT_031 = "next_031";

    //完成扫码
    public static final String ACTION_QR = "finish_QR";
    //完成蓝牙
    public static final String ACTION_BLE = "finish_Ble";
    //完成配网
    public static final String ACTION_CONFIG_WIFI = "finish_ConfigWIFI";
    //完成选择父设备
    public static final String ACTION_SELECT_PARENT_DEVICE = "finish_SelectParentDevice";
    //完成绑定
    public static final String ACTION_BIND = "finish_Bind";

    //文案
    public static final String ELEMENT_NAME_TITLE = "text";
    //描述
    public static final String ELEMENT_NAME_DESC = "des";
    //图片
    public static final String ELEMENT_NAME_IMAGE = "img";
    //帮助
    public static final String ELEMENT_NAME_FAQ = "link";
    //轮询
    public static final String ELEMENT_NAME_STATUS = "check";
    //按钮1
    public static final String ELEMENT_NAME_BUTTON_ONE = "button1";
    //按钮2
    public static final String ELEMENT_NAME_BUTTON_TWO = "button2";

    //完成蓝牙之后选择配网方式 AP、一键配网
    public static final String ELEMENT_NAME_BUTTON = "button";

    public static final String INDEX_PAG_3 = "index_pag_3";
    public static final int INDEX_PAG_3_POSITION = 2;


    //031插座选择配网方式 AP
    public static final String BIND_MODE_AP = "bind_mode_AP";

    /**
     * The only constructor. It reads the two ints and then the list in exactly the order
     * writeToParcel wrote them; changing one side without the other would shift every later value.
     */
    protected QueryLayoutPageResult(Parcel in) {
        ELEMENT_LIST.add(ELEMENT_NAME_TITLE);
        ELEMENT_LIST.add(ELEMENT_NAME_DESC);
        ELEMENT_LIST.add(ELEMENT_NAME_IMAGE);
        ELEMENT_LIST.add(ELEMENT_NAME_FAQ);
        ELEMENT_LIST.add(ELEMENT_NAME_STATUS);
        ELEMENT_LIST.add(ELEMENT_NAME_BUTTON_ONE);
        ELEMENT_LIST.add(ELEMENT_NAME_BUTTON_TWO);
        productId = in.readInt();
        workTypeSort = in.readInt();
        // When a null list was written, writeTypedList stores a negative length and
        // createTypedArrayList returns null, so pageLayout can come back null.
        pageLayout = in.createTypedArrayList(PageLayoutBean.CREATOR);
    }

    /**
     * Parcelable requires this static CREATOR. It builds instances through the Parcel constructor
     * and sizes arrays for bulk unparceling.
     */
    public static final Creator<QueryLayoutPageResult> CREATOR = new Creator<QueryLayoutPageResult>() {
        @Override
        public QueryLayoutPageResult createFromParcel(Parcel in) {
            return new QueryLayoutPageResult(in);
        }

        @Override
        public QueryLayoutPageResult[] newArray(int size) {
            return new QueryLayoutPageResult[size];
        }
    };

    public List<PageLayoutBean> getPageLayout() {
        return pageLayout;
    }

    public int getProductId() {
        return productId;
    }

    public int getWorkTypeSort() {
        return workTypeSort;
    }

    public void setPageLayout(List<PageLayoutBean> pageLayout) {
        this.pageLayout = pageLayout;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setWorkTypeSort(int workTypeSort) {
        this.workTypeSort = workTypeSort;
    }

    /**
     * One element of a page. It is parceled on its own, so the outer list can be written and read
     * with writeTypedList and createTypedArrayList.
     */
    public static class PageLayoutBean implements Parcelable {

        private String action;
        private String elementRemark;
        private int id;
        private String elementType;
        private String content;
        private String elementName;

        /**
         * Reads action, elementRemark, id, elementType, content and elementName. This must match
         * the write order below, where id is the only int among the strings.
         */
        protected PageLayoutBean(Parcel in) {
            action = in.readString();
            elementRemark = in.readString();
            id = in.readInt();
            elementType = in.readString();
            content = in.readString();
            elementName = in.readString();
        }

        public static final Creator<PageLayoutBean> CREATOR = new Creator<PageLayoutBean>() {
            @Override
            public PageLayoutBean createFromParcel(Parcel in) {
                return new PageLayoutBean(in);
            }

            @Override
            public PageLayoutBean[] newArray(int size) {
                return new PageLayoutBean[size];
            }
        };

        public String getAction() {
            return action;
        }

        public String getContent() {
            return content;
        }

        public String getElementName() {
            return elementName;
        }

        public String getElementRemark() {
            return elementRemark;
        }

        public String getElementType() {
            return elementType;
        }

        public int getId() {
            return id;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setElementName(String elementName) {
            this.elementName = elementName;
        }

        public void setElementRemark(String elementRemark) {
            this.elementRemark = elementRemark;
        }

        public void setElementType(String elementType) {
            this.elementType = elementType;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            // 0 declares that no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(action);
            dest.writeString(elementRemark);
            dest.writeInt(id);
            dest.writeString(elementType);
            dest.writeString(content);
            dest.writeString(elementName);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeInt(workTypeSort);
        // Writes each element through PageLayoutBean.writeToParcel, which is why the read side
        // passes PageLayoutBean.CREATOR.
        dest.writeTypedList(pageLayout);
    }
}
