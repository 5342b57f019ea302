/*
 * Keeps a browsing history of house listings in one SQLite table. Each save inserts a row, or
 * updates the row keyed by house_id, and stamps it with the current time; the read methods return
 * rows newest first as ListingData. Both save overloads end in the ListingData form, and the
 * readers reverse its field-to-column mapping, so a saved object comes back with the same fields
 * filled. Every method reaches the database through the shared HouseDatabaseHelper2, and on any
 * exception it prints the stack trace and returns an empty or partial result instead of throwing.
 * INSTANCE creates one store on first access.
 */
package com.lanvavio.android.hk591new.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.model.BrowseRecord
import com.lanvavio.android.hk591new.model.ListingData

/**
 * Holds only a Context, used to reach the shared database helper; all records live in the table.
 */
class BrowseRecordStore constructor(private val context: Context) {

    /**
     * Inserts a new row, or overwrites the row whose house_id equals record.title, so saving the
     * same listing twice leaves one row with a fresh time. Through string templating, a null title
     * or field is stored as the text "null".
     */
    fun saveRecord(record: ListingData?) {
        if (record == null) return
        var db: SQLiteDatabase? = null
        var cursor: Cursor? = null
        try {
            db = HouseDatabaseHelper2.getInstance(context).writableDatabase
            // Looks for an existing row with the same key to choose between update and insert.
            cursor = db?.query(
                    "browse_record_table",
                    null,
                    "house_id=?",
                    arrayOf("${record.title}"),
                    null,
                    null,
                    null)
            // Fields go into columns whose names don't match them (price into house_type, address
            // into photo_url, and so on). getRecordPage and getRelatedHouses read with the inverse
            // mapping, so a change here must be mirrored there.
            val values = ContentValues().apply {
                put("house_id", "${record.title}")
                put("house_type", "${record.price}")
                put("photo_url", "${record.address}")
                put("house_title", "${record.area}")
                put("area", "${record.phone}")
                put("price", "${record.contact}")
                put("price_unit", "${record.floor}")
                put("address", "${record.type}")
                put("ruler", "${record.date}")
                put("tag1", "${record.url}")
                put("tag2", "${record.image}")
                put("tag3", "${record.description}")
                // Stored as text of milliseconds. The readers sort with time DESC, which orders
                // the text; that matches numeric order while every value has the same number of
                // digits.
                put("time", "${System.currentTimeMillis()}")
            }
            // A null cursor falls back to insert, the same as finding no matching row.
            if (cursor != null) {
                if (cursor.count > 0) {
                    db?.update(
                            "browse_record_table",
                            values,
                            "house_id=?",
                            arrayOf("${record.title}"))
                } else {
                    db?.insert("browse_record_table", null, values)
                }
            } else {
                db?.insert("browse_record_table", null, values)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The cursor is closed here whether or not an exception was thrown.
            if (cursor != null && !cursor.isClosed) cursor.close()
            if (db != null && !db.isOpen) db.close()
        }
    }

    /**
     * The English detail's record, kept in the same columns as the ListingData form keeps the
     * Chinese detail's.
     */
    fun saveRecord(record: BrowseRecord?) {
        // Copies fields so that, after the ListingData mapping, houseId lands in house_id,
        // houseType in house_type, imageUrl in photo_url, title in house_title and type in area.
        // Each remaining field lands in the column of its own name.
        if (record == null) return
        saveRecord(ListingData().apply {
            title = record.houseId
            price = record.houseType
            area = record.title
            phone = record.type
            contact = record.price
            floor = record.priceUnit
            type = record.address
            date = record.ruler
            address = record.imageUrl
            url = record.tag1
            image = record.tag2
            description = record.tag3
        })
    }

    /**
     * Returns up to 20 rows for the given page, newest first; a page past the last row gives an
     * empty list.
     */
    fun getRecordPage(page: Int): MutableList<ListingData> {
        var db: SQLiteDatabase? = null
        var listingList = mutableListOf<ListingData>()
        var cursor: Cursor? = null
        try {
            db = HouseDatabaseHelper2.getInstance(context).readableDatabase
            cursor = db?.query(
                    "browse_record_table",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "time DESC")
            if (cursor != null) {
                // 20 records per page, pages start at 1
                if (page > 0) {
                    // Moves the cursor to just before the page's first row, because the loop
                    // advances before it reads. Page 1 gives -1; page 3 gives 39, so the first row
                    // read is index 40. A page of 0 or less skips this move and returns the first
                    // page.
                    cursor.moveToPosition((page - 1) * 20 - 1)
                }
                var i = 0
                while (i < 20 && cursor.moveToNext()) {
                    val houseId = cursor.getString(cursor.getColumnIndex("house_id"))
                    val photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"))
                    val houseTitle = cursor.getString(cursor.getColumnIndex("house_title"))
                    val houseType = cursor.getString(cursor.getColumnIndex("house_type"))
                    val area = cursor.getString(cursor.getColumnIndex("area"))
                    val price = cursor.getString(cursor.getColumnIndex("price"))
                    val priceUnit = cursor.getString(cursor.getColumnIndex("price_unit"))
                    val address = cursor.getString(cursor.getColumnIndex("address"))
                    val ruler = cursor.getString(cursor.getColumnIndex("ruler"))
                    val tag1 = cursor.getString(cursor.getColumnIndex("tag1"))
                    val tag2 = cursor.getString(cursor.getColumnIndex("tag2"))
                    val tag3 = cursor.getString(cursor.getColumnIndex("tag3"))
                    val listingData = ListingData()
                    // Inverse of the column mapping in saveRecord, so each field gets back the
                    // value it was saved from.
                    listingData.title = houseId
                    listingData.address = photoUrl
                    listingData.area = houseTitle
                    listingData.price = houseType
                    listingData.phone = area
                    listingData.contact = price
                    listingData.floor = priceUnit
                    listingData.type = address
                    listingData.date = ruler
                    listingData.url = tag1
                    listingData.image = tag2
                    listingData.description = tag3
                    listingList.add(listingData)
                    i++
                }
            }
        } catch (e: Exception) {
            // On failure, the rows read before the exception are still returned.
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
            if (db != null && !db.isOpen) db.close()
        }
        return listingList
    }

    /**
     * Returns up to 20 of the most recent records whose house_id differs from curHouseId, newest
     * first.
     */
    fun getRelatedHouses(curHouseId: String): MutableList<ListingData> {
        var db: SQLiteDatabase? = null
        var listingList = mutableListOf<ListingData>()
        var cursor: Cursor? = null
        try {
            db = HouseDatabaseHelper2.getInstance(context).readableDatabase
            cursor = db?.query(
                    "browse_record_table",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "time DESC")
            var i = 0
            // one extra row is read so that 20 remain after skipping the current house
            while (cursor != null && i < 21 && cursor.moveToNext()) {
                val houseId = cursor.getString(cursor.getColumnIndex("house_id"))
                val photoUrl = cursor.getString(cursor.getColumnIndex("photo_url"))
                val houseTitle = cursor.getString(cursor.getColumnIndex("house_title"))
                val houseType = cursor.getString(cursor.getColumnIndex("house_type"))
                val area = cursor.getString(cursor.getColumnIndex("area"))
                val price = cursor.getString(cursor.getColumnIndex("price"))
                val priceUnit = cursor.getString(cursor.getColumnIndex("price_unit"))
                val address = cursor.getString(cursor.getColumnIndex("address"))
                val ruler = cursor.getString(cursor.getColumnIndex("ruler"))
                val tag1 = cursor.getString(cursor.getColumnIndex("tag1"))
                val tag2 = cursor.getString(cursor.getColumnIndex("tag2"))
                val tag3 = cursor.getString(cursor.getColumnIndex("tag3"))
                val listingData = ListingData()
                listingData.title = houseId
                listingData.address = photoUrl
                listingData.area = houseTitle
                listingData.price = houseType
                listingData.phone = area
                listingData.contact = price
                listingData.floor = priceUnit
                listingData.type = address
                listingData.date = ruler
                listingData.url = tag1
                listingData.image = tag2
                listingData.description = tag3
                // Rows matching curHouseId are dropped. When the current house is not among the 21
                // rows read, the size check keeps the result at 20.
                if (curHouseId != houseId && listingList.size < 20) {
                    listingList.add(listingData)
                }
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed) cursor.close()
            if (db != null && !db.isOpen) db.close()
        }
        return listingList
    }

    /**
     * Deletes every row but leaves the table in place.
     */
    fun clearRecords() {
        var db: SQLiteDatabase? = null
        try {
            db = HouseDatabaseHelper2.getInstance(context).writableDatabase
            db.delete("browse_record_table", null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (db != null && !db.isOpen) db?.close()
        }
    }

    companion object {

        private var instance: BrowseRecordStore? = null

        /**
         * Created on first access with BaseApplication.getInstance() as its context; every later
         * read returns the same object.
         */
        val INSTANCE: BrowseRecordStore
            get() {
                if (instance == null) {
                    instance = BrowseRecordStore(BaseApplication.getInstance())
                }
                return instance!!
            }

        /** The shared store under the name its callers use (Java: static and through Companion). */
        @JvmStatic
        fun getInstance(): BrowseRecordStore = INSTANCE
    }
}
