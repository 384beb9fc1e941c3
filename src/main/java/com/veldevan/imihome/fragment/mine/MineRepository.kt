/*
 * Empty singleton object with no members, state or behavior.
 */
package com.veldevan.imihome.fragment.mine

object MineRepository {

}
