/*
 * Holds the details of one exercise video as a value object, and every property has a default, so
 * an instance can be built with no arguments.
 */
package org.bridato.gyfc.bean

/**
 * Only purchase, title and url are var and can change after construction; equals, hashCode and
 * copy cover all fifteen properties.
 */
data class ExerciseVideoDetails (
    val brief:String="",
    val categoryId:Int=0,
    val classHour:Int=0,
    val coverImg:String="",
    val free:Boolean=false,
    val id:Int=0,
    val price:Double=0.0,
    var purchase:Boolean=false,
    val recommendAgeMax:Int=0,
    val recommendAgeMin:Int=0,
    val recommendComplexity:Int=0,
    val time:String="",
    var title:String="",
    val type:Int=0,
    var url:String=""
)
