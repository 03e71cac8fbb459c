/*
 * Carries the parameters of one value update: the value, the node path it targets, an optional
 * property name and an optional IUpdateTaskAware callback. Four constructors cover the
 * combinations of property name and callback. Any field a constructor does not take stays null
 * until a Lombok setter fills it.
 */
package com.priredex.android.domain.dto;

import com.priredex.android.tasks.IUpdateTaskAware;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UpdateValueTaskDto {
    private Object targetValue;
    private String nodePath;
    private IUpdateTaskAware callback;
    private String targetProperyName;

    public UpdateValueTaskDto(Object targetValue, String nodePath, String targetProperyName) {
        this.targetValue = targetValue;
        this.nodePath = nodePath;
        this.targetProperyName = targetProperyName;
    }

    public UpdateValueTaskDto(Object targetValue, String nodePath, String targetProperyName, IUpdateTaskAware callback) {
        this.targetValue = targetValue;
        this.nodePath = nodePath;
        this.callback = callback;
        this.targetProperyName = targetProperyName;
    }

    /**
     * Leaves targetProperyName and callback null, so consumers must handle both being absent.
     */
    public UpdateValueTaskDto(Object targetValue, String nodePath) {
        this.targetValue = targetValue;
        this.nodePath = nodePath;
    }

    public UpdateValueTaskDto(Object targetValue, String nodePath, IUpdateTaskAware callback) {
        this.targetValue = targetValue;
        this.nodePath = nodePath;
        this.callback = callback;
    }

    @Override
    public String toString() {
        // The callback is printed through its own toString.
        return "UpdateValueTaskDto{targetValue=" + targetValue + ", nodePath='" + nodePath + "', callback=" + callback
                + ", targetProperyName='" + targetProperyName + "'}";
    }

}
