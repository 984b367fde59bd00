/*
 * Callback turning a completed ksoap2 envelope into a result of type T, possibly throwing
 * SoapFault.
 */
package com.brimemex.utility.utils.network;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public interface OnSoapResponse<T> {
    T OnResponseComplete(SoapSerializationEnvelope envelope) throws SoapFault;
}
