/*
 * Declares a public class that has no fields or methods.
 */
package kd.qmc.qcbd.business.commonmodel.helper.inspect;

public class InspectInfoSynchonizeHelper {
}
