/*
 * Holds one user's profile and login data as a Serializable value; every field has a default, so a
 * no-argument construction also works.
 */
package org.bridato.gyfc.bean

import java.io.Serializable

/**
 * Only avatarUrl, token and loginType are var, so only these three can change after construction.
 */
data class UserInfo(
        var avatarUrl: String = "",
        val nickname: String = "",
        var token: String = "",
        val userId: Long = 0,
        val levelId: Int = 0,//等级
        val openId: String = "",//openId
        val gender: Int = 0,//性别
        val uuid: String = "",//uuid
        val address: String = "",//居住地
        val brief: String = "",//简介
        val honor: String = "",//荣誉
        val birthday: Long = 0,//出生年月
        val identityCard: String = "",//身份证号
        val bankCard: String = "",//银行卡号
        val realname: String = "",
        var loginType: Int  = 0 //登录类型
) : Serializable
