/*
 * Contract for one share channel that sends a ShareData item.
 */
package com.telbenex.supplier.share;

interface IShare {

    void doShare(ShareData shareData);
}
