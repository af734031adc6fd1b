/*
 * Declares ConsumptionCtr with no fields or methods.
 */
package dk.obdabex.anno2070utility.ctr;

public class ConsumptionCtr {
}
