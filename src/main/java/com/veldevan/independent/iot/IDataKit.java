/*
 * Two int result codes: -1 for failure and 0 for success.
 */
package com.veldevan.independent.iot;

public interface IDataKit {
    int FALI = -1;
    int SUCCESS = 0;
}
