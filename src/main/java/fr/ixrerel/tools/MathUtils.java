/*
 * Clamps a float into the range 0 to 1, so 1.4 gives 1.
 */
package fr.ixrerel.tools;

public class MathUtils {

	public static float clamp(float value){
		return Math.min(1, Math.max(0, value)); 
	}
}
