/*
 * Declares an empty interface; implementing it requires no methods.
 */
package com.valtavia.jyss.base.callback

interface IProCallback {
}
