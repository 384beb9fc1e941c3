package com.veldevan.imihome;

import androidx.databinding.BindingBuildInfo;

/**
 * <p>This class is a trigger for Data Binding code generator.
 */
@BindingBuildInfo
public class DataBindingTriggerClass {
}
