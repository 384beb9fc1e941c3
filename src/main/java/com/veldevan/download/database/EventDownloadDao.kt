/*
 * Declares the Room queries behind EventDatabaseHelper, and Room generates their implementation.
 * Insert, update and delete match rows by primary key. The two custom queries match rows by the
 * out_path column.
 */
package com.veldevan.download.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.veldevan.download.model.EventItemInfo

@Dao
interface EventDownloadDao {

    /**
     * 插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(downloadInfo: EventItemInfo)

    /**
     * 插入数据
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(downloadInfoList: List<EventItemInfo>)

    /**
     * 更新数据
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(downloadInfo: EventItemInfo)

    /**
     * Changes every row with this out_path; if none match, nothing changes and no error is raised.
     */
    @Query("UPDATE $TB_NAME SET state = :state WHERE out_path = :path")
    fun updateStateByOutPath(path: String, state: Int)

    /**
     * 删除数据
     */
    @Delete
    fun delete(downloadInfo: EventItemInfo)

    /**
     * Removes all rows with that path and does nothing when none match.
     */
    @Query("DELETE FROM $TB_NAME WHERE out_path = :path")
    fun deleteByOutPath(path: String)

    /**
     * 删除数据
     */
    @Delete
    fun deleteAll(downloadInfoList: List<EventItemInfo>)

    /**
     * 获取全部数据
     */
    @Query("select * from $TB_NAME")
    fun getAll(): List<EventItemInfo>

    /**
     * 获取指定状态的数据
     */
    @Query("select * from $TB_NAME where state = :state")
    fun getAllByState(state : Int): List<EventItemInfo>

}
