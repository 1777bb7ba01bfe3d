/*
 * String helpers that turn timestamp text into Korean date or time labels, insert a character at
 * an index, and build a UUID from 32 hex digits.
 */
package io.belrovel.android.ndualauth.nowirecore.nbasic.ext

import java.text.SimpleDateFormat
import java.util.UUID

fun String.toDay():String {
    // Lowercase hh reads a 12-hour hour field, but only the date reaches the output.
    var inFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
    var date = inFormat.parse(this)
    var outFormat = SimpleDateFormat("yyyy년 MM월 dd일")
    return outFormat.format(date)
}

fun String.toTime():String {
    var inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var date = inFormat.parse(this)
    var outFormat = SimpleDateFormat("HH시 mm분 ss초")
    return outFormat.format(date)
}

/**
 * A pos equal to the length appends, and a larger pos throws.
 */
fun String.insertChar2(ch:Char,pos:Int):String =this.substring(0,pos)+ch+this.substring(pos)

fun String.insertChar(ch: Char,pos: Int):String=StringBuilder(this).run {
    insert(pos,ch)
    toString()
}

// Turns a plain 32-digit hex string into the dashed UUID form
fun String.hexString2Uuid(): UUID = UUID.fromString(this.insertChar2('-',8).insertChar2('-',13).insertChar2('-',18).insertChar2('-',23))
