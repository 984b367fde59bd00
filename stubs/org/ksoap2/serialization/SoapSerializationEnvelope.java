// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope; ksoap2 is served by no registry.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
}
