package com.pellazo.common;

import java.io.IOException;

/**
 * Shell commands and name checks for AndroidApi.
 */
public class ShellUtils {
    /**
     * Runs the command and waits for it. Returns its exit code, or -1 when it could not run.
     */
    public static int execCommand(String[] command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getInputStream().readAllBytes();
            return process.waitFor();
        } catch (IOException e) {
            System.out.println("execCommand error: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return -1;
    }

    /**
     * A nickname is correct when it is not empty and each character is a letter or a digit, of
     * any script, or '_'.
     */
    public static boolean isNickNameCorrect(String nickName) {
        if (nickName == null || nickName.isEmpty()) {
            return false;
        }
        for (int i = 0; i < nickName.length(); ) {
            int c = nickName.codePointAt(i);
            if (c != '_' && !Character.isLetterOrDigit(c)) {
                return false;
            }
            i += Character.charCount(c);
        }
        return true;
    }
}
