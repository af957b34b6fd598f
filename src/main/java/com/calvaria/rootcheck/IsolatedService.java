/*
 * Runs as a bound service whose isRooted scans this process's own mount tables under /proc/self
 * for any keyword in the root-trace list. onBind hands out the Stub implementation, so remote
 * callers reach the scan through IIsolatedService.
 */
package com.calvaria.rootcheck;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class IsolatedService extends Service {

    // 루팅 흔적으로 판단하는 키워드
    private static final String[] ROOT_KEYWORDS = new String[]{"magisk"};
    // 프로세스 마운트 관련 파일 목록
    private final String[] MOUNT_FILES = new String[]{"mountinfo", "mountstatus", "mounts"};

    // Service Interface, Binder 구현
    private final IIsolatedService.Stub binder = new IIsolatedService.Stub() {
        @Override
        public boolean isRooted() {
            boolean isRooted = false;
            // 각 마운트 관련 파일을 읽어서 루팅 키워드가 포함되어있는지 검사
            for (String mountFile : MOUNT_FILES) {
                final File f = new File("/proc/self/" + mountFile);
                try {
                    final FileInputStream fis = new FileInputStream(f);
                    final BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                    String line;
                    int check = 0;
                    // The check == 0 condition stops reading a file after its first matching line,
                    // and the inner break skips the remaining keywords for that line.
                    while ((line = br.readLine()) != null && check == 0) {
                        for (String word : ROOT_KEYWORDS) {
                            if (line.contains(word)) {
                                check++;
                                break;
                            }
                        }
                    }
                    br.close();
                    fis.close();
                    isRooted = check > 0;
                } catch (IOException ignored) {}

                // The first file with a match ends the scan, so a later file without one cannot
                // reset the result to false.
                if (isRooted) break;
            }
            return isRooted;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
