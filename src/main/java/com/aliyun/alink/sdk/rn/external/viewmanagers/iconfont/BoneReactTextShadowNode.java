/*
 * A text shadow node that draws icon glyphs. Each new node takes the shared icon font family,
 * black color and fixed font size, and the iconFont prop supplies the glyph text.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.iconfont;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;

import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.text.ReactTextShadowNode;

public class BoneReactTextShadowNode extends ReactTextShadowNode {
    /**
     * Shared by all nodes and read only in the constructor, so a change affects only nodes created
     * afterwards.
     */
    private static String fontFamily = "alink";
    public static void setFontFamilyForIconFont(String family){
        fontFamily = family;
    }

    public BoneReactTextShadowNode(){
        setFontFamily(fontFamily);
        setColor(Color.BLACK);
        setAllowFontScaling(false);
    }

    @ReactProp(name = "iconFont")
    public void setIconFont(String iconFont) {
        // An empty or null prop leaves any earlier text unchanged.
        if(TextUtils.isEmpty(iconFont)){
            return;
        }
        // The prop is parsed as HTML so that entities such as "&#xe600;" become the glyph
        // character.
        setText(Html.fromHtml(iconFont).toString());
    }
}
