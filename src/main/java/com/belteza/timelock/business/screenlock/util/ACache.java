/*
 * Caches strings on disk, storing each key's value as one file inside a directory, with instances
 * shared per directory and process through a static map. The inner DiskCache keeps running totals
 * of bytes and files plus a last-used time per file. After each write it evicts the least recently
 * used files until the count and size limits hold. Reads strip an optional header (13-digit
 * millisecond timestamp, '-', lifetime in seconds, space) and delete the entry once that lifetime
 * has passed. The totals start at zero until a background scan, started by the constructor, sets
 * them from the files already present.
 */
package com.belteza.timelock.business.screenlock.util;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ACache {

    /**
     * Keyed by the cache directory's absolute path plus "_" and the process id, so each process
     * builds its own instance and counters.
     */
    private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
    private DiskCache mDiskCache;

    private ACache(File cacheDir, long maxSize, int maxCount) {
        // The directory must already exist or be created here; otherwise construction fails with a
        // RuntimeException.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in "
                    + cacheDir.getAbsolutePath());
        }
        mDiskCache = new DiskCache(cacheDir, maxSize, maxCount);
    }

    public static ACache getInstance(Context ctx) {
        return getNamedInstance(ctx, "ACache");
    }

    public static ACache getNamedInstance(Context ctx, String name) {
        File f = new File(ctx.getFilesDir(), name);
        // The size limit is 1000 * 1000 * 50 = 50,000,000 bytes; the file count is effectively
        // unbounded at Integer.MAX_VALUE.
        return ACache.openCache(f, 1000 * 1000 * 50, Integer.MAX_VALUE);
    }

    public static ACache openCache(File cacheDir, long maxSize, int maxCount) {
        // Concatenating a File uses its path, which for getAbsoluteFile() is the same text as
        // getAbsolutePath(). Lookup and store therefore use one key, e.g. ".../ACache_1234" for
        // process 1234.
        ACache manager = mInstanceMap.get(cacheDir.getAbsoluteFile() + processSuffix());
        if (manager == null) {
            manager = new ACache(cacheDir, maxSize, maxCount);
            mInstanceMap.put(cacheDir.getAbsolutePath() + processSuffix(), manager);
        }
        return manager;
    }

    private static String processSuffix() {
        return "_" + Process.myPid();
    }


    /**
     * Returns the stored text with any header removed, or an empty string when the file is
     * missing, the entry has expired or reading fails. Touching the file first makes a hit the
     * most recently used entry for eviction.
     */
    public String getAsString(String key) {
        File file = mDiskCache.touchFile(key);

        boolean outdated = false;
        String result = "";
        if (!file.exists()) {
            return result;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String readString = "";
            char[] buffer = new char[1024];
            int read;
            // Read in blocks, so the value's line breaks stay in it.
            while ((read = br.read(buffer)) != -1) {
                readString += new String(buffer, 0, read);
            }
            // A value without a valid header never counts as expired.
            if (CacheFormat.isExpiredString(readString)) {
                outdated = true;
            } else {
                result = CacheFormat.stripHeader(readString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {

                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The expired file is deleted only after the reader has been closed.
            if (outdated) {
                remove(key);
            }
        }
        return result;
    }


    // =======================================
    // ============ String数据 读写 ==============
    // =======================================

    /**
     * 保存 String数据 到 缓存中
     *
     * @param key   保存的key
     * @param value 保存的String数据
     */
    public void put(String key, String value) {
        // The value is written with no expiry header, so entries stored here never expire on read.
        // An old value under the key is removed first, so the totals count each key once.
        remove(key);
        File file = mDiskCache.getCacheFile(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Runs in finally even when the write failed, so the file is counted at whatever
            // length it has on disk.
            mDiskCache.trimToFit(file);
        }

    }


    /**
     * 移除某个key
     *
     * @return 是否移除成功
     */
    public boolean remove(String key) {
        return mDiskCache.removeEntry(key);
    }

    /**
     * 解析缓存内容的头部：13位时间戳、'-'、有效秒数、空格
     */
    private static class CacheFormat {
        /**
         * True only for a well-formed header whose timestamp plus lifetime lies in the past. E.g.
         * "1500000000000-60 " expires at 1500000000000 + 60 * 1000 ms.
         */
        private static boolean isExpired(byte[] header) {
            String[] pieces = splitHeader(header);
            if (pieces != null && pieces.length == 2) {
                String str = pieces[0];
                while (str.startsWith("0")) {
                    str = str.substring(1, str.length());
                }
                long timeStamp = Long.valueOf(str);
                long expiredPeriod = Long.valueOf(pieces[1]);

                if (System.currentTimeMillis() > timeStamp + expiredPeriod * 1000L) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Copies src[start, max) into an array of length max - start. Bytes past the source end
         * stay 0. Throws when start > max.
         */
        private static byte[] copyRange(byte[] src, int start, int max) {
            int length = max - start;
            if (length < 0) {
                throw new IllegalArgumentException(start + " > " + max);
            } else {
                byte[] value = new byte[length];
                System.arraycopy(src, start, value, 0, Math.min(src.length - start, length));
                return value;
            }
        }

        /**
         * Returns the first index whose byte equals the character, or -1.
         */
        private static int indexOfByte(byte[] src, char binVal) {
            int i;
            for (i = 0; i < src.length; ++i) {
                if (src[i] == binVal) {
                    return i;
                }
            }
            return -1;
        }

        private static boolean isExpiredString(String content) {
            return isExpired(content.getBytes());
        }

        private static boolean isValidHeader(byte[] header) {
            // Needs more than 15 bytes, '-' at index 13 after the 13-digit timestamp, and the
            // first space past index 14 so the lifetime has at least one digit. E.g.
            // "1500000000000-60 x" has '-' at 13 and its space at 16.
            return header != null && header.length > 15 ? header[13] == '-' && indexOfByte(header, ' ') > 14 : false;
        }

        private static String[] splitHeader(byte[] header) {
            // Splits into the timestamp bytes [0, 13) and the lifetime bytes from index 14 up to
            // the first space.
            return isValidHeader(header) ? new String[]{new String(copyRange(header, 0, 13)), new String(copyRange(header, 14, indexOfByte(header, ' ')))} : null;
        }

        private static String stripHeader(String content) {
            // Null stays null, and content without a valid header is returned whole; otherwise the
            // value is everything after the first space.
            return content == null ? content : (isValidHeader(content.getBytes()) ? content.substring(content.indexOf(' ') + 1, content.length()) : content);
        }
    }

    /**
     * 计算 cache大小
     */
    public class DiskCache {
        protected File directory; // 文件地址

        /**
         * Atomic because both the scan thread and the callers of put and remove update these
         * counters.
         */
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;
        private final long maxSize;
        private final int maxCount;
        /**
         * Last-used time per file; evictOldest picks its smallest value. Synchronized because the
         * scan thread fills it while the caller's thread also reads and writes it.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());

        private DiskCache(File directory, long maxSize, int maxCount) {
            this.directory = directory;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }

        /**
         * Marks the entry as just used, both on disk and in fileTimes; a missing file is not
         * tracked.
         */
        private File touchFile(String key) {
            File file = getCacheFile(key);
            Long value = System.currentTimeMillis();
            if (file.setLastModified(value)) {
                fileTimes.put(file, value);
            }
            return file;
        }

        /**
         * Runs on a new thread, so the constructor returns before the counts exist. Each file's
         * size is summed and its last-modified time recorded in fileTimes.
         */
        private void scanExisting() {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    File[] files = DiskCache.this.directory.listFiles();
                    if (files != null) {
                        int size = 0;
                        int count = 0;
                        int length = files.length;

                        for (int i = 0; i < length; ++i) {
                            File file = files[i];
                            size = (int) (size + DiskCache.this.fileSize(file));
                            ++count;
                            DiskCache.this.fileTimes.put(file, file.lastModified());
                        }

                        // set replaces the counters outright, including any amounts added by
                        // writes that finished before the scan.
                        DiskCache.this.totalSize.set(size);
                        DiskCache.this.fileCount.set(count);
                    }

                }
            }).start();
        }

        /**
         * First evicts until one more file fits under maxCount, then counts the new file. Next it
         * evicts, subtracting each evicted size, while the total plus the new length exceeds
         * maxSize. Finally it adds that length and marks the file newest. E.g. a total of
         * 49,999,000 plus a 2,000-byte file is 50,001,000 > 50,000,000, so the oldest file goes
         * first. The new file enters fileTimes only at the end, so these loops cannot pick it once
         * put has removed its earlier copy.
         */
        private void trimToFit(File file) {
            int curCount = fileCount.get();
            long curSize = totalSize.get();

            while (curCount + 1 > maxCount) {
                curSize = evictOldest();
                curCount = fileCount.addAndGet(-1);
                curSize = totalSize.addAndGet(-curSize);
            }
            curCount = fileCount.addAndGet(1);
            long length = fileSize(file);
            for (; curSize + length > maxSize; curSize = totalSize.addAndGet(-curSize)) {
                curSize = evictOldest();
            }
            curSize = totalSize.addAndGet(length);
            Long value = System.currentTimeMillis();
            file.setLastModified(value);
            fileTimes.put(file, value);
        }

        /**
         * Scans every entry for the smallest time, keeping the first one seen on ties, then
         * deletes that file and returns its length; returns 0 when nothing is tracked.
         */
        private long evictOldest() {
            if (fileTimes.isEmpty()) {
                return 0;
            } else {
                File file = null;
                Long time = null;
                Set<Map.Entry<File, Long>> files = fileTimes.entrySet();
                // Iterating a synchronizedMap's entry set must be done while holding the map's
                // lock.
                synchronized (fileTimes) {
                    for (Map.Entry<File, Long> entry : files) {
                        if (file == null) {
                            file = entry.getKey();
                            time = entry.getValue();
                        } else {
                            Long existingTime = entry.getValue();
                            if (existingTime < time) {
                                file = entry.getKey();
                                time = existingTime;
                            }
                        }
                    }
                }

                // The length is read before deleting because File.length() gives 0 for a file that
                // no longer exists.
                long size = fileSize(file);
                if (file.delete()) {
                    fileTimes.remove(file);
                }

                return size;
            }
        }

        /**
         * 文件大小
         */
        private long fileSize(File file) {
            return file.length();
        }

        /**
         * 获取缓存文件
         */
        private File getCacheFile(String key) {
            // The file name is the key's decimal hashCode, e.g. key "a" becomes file "97".
            return new File(directory, "" + key.hashCode());
        }

        /**
         * 删除
         */
        private boolean removeEntry(String key) {
            // Returns false when no file exists for the key. A removed file leaves fileTimes and
            // the totals.
            File file = getCacheFile(key);
            long length = fileSize(file);
            if (file.delete()) {
                fileTimes.remove(file);
                fileCount.addAndGet(-1);
                totalSize.addAndGet(-length);
                return true;
            }
            return false;
        }
    }
}
