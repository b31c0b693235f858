package org.bridato.gyfc.mvvm.model

/**
 * 基类Model，所有Model均继承于此
 */
open class BaseModel {

}
