/*
 * Plain holder for the app server's language settings: the offered language codes and the default
 * one.
 */
package com.veldevan.independent.iot.api.req.bean;

import java.util.List;

/**
 * The languages the app server offers and which one it uses by default.
 */
public class ConfigLanguageResult {

    /**
     * Not initialised, so getLanguages returns null until set; check it before iterating.
     */
    private List<String> languages;
    private String defaultLanguage;

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    @Override
    public String toString() {
        return "ConfigLanguageResult{" + "languages=" + languages + ", defaultLanguage=" + defaultLanguage + "}";
    }
}
