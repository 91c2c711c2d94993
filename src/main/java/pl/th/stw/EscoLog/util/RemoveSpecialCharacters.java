/*
 * Strips spaces, punctuation and every character above code 126. It keeps ASCII letters, digits
 * and control codes 0 to 31; main runs one sample.
 */
package pl.th.stw.EscoLog.util;

public class RemoveSpecialCharacters {

    public static String removeSpecialCharacters(String oldString) {

        StringBuffer sb = new StringBuffer(oldString);
        int i = sb.length();
        String newString = "";
        for (int j = 0; j < i; j++) {

            if (!isSpecialCharacter(sb.charAt(j))) {
                newString = newString + sb.charAt(j);
            }
        }
        return newString;
    }
    public static void main(String args[]) {
        System.out.println(removeSpecialCharacters("fleCKHE)_+_+"));
    }
    private static boolean isSpecialCharacter(int i) {

        // For example, "fleCKHE)_+_+" loses ')', '_' and '+' and becomes "fleCKHE".
        return (i >= 32 && i <= 47) || (i >= 58 && i <= 64)|| (i >= 91 && i <= 96)  || (i >= 123 && i <= 126) || ( i > 126);

    }
}
