/*
 * Holds no calls or state; it only extends BaseModel.
 */
package org.bridato.gyfc.mvvm.model

class MainModel : BaseModel() {

}
