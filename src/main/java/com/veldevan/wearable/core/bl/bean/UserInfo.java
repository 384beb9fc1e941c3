/*
 * A plain holder for six int values about the wearer, with public fields, getters and setters for
 * two of them, and a toString that lists all six.
 */
package com.veldevan.wearable.core.bl.bean;

/**
 * Body data of the wearer, kept per user by the connection.
 */
public class UserInfo {
    public int age;
    public int gender;
    public int weight;
    public int height;
    public int targetStep;
    public int unit;

    public UserInfo() {
    }

    /**
     * targetStep and unit are left at 0; set them through their setters or fields.
     */
    public UserInfo(int age, int gender, int weight, int height) {
        this.age = age;
        this.gender = gender;
        this.weight = weight;
        this.height = height;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "age=" + age +
                ", gender=" + gender +
                ", weight=" + weight +
                ", height=" + height +
                ", targetStep=" + targetStep +
                ", unit=" + unit +
                '}';
    }
}
