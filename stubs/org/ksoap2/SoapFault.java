// Stands in for ksoap2's org.ksoap2.SoapFault; ksoap2 is served by no registry.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
}
