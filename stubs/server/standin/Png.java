/*
 * 后台替身的图片：代替后台的课程/视频/头像图片和图片验证码。
 * 手写 PNG（RGB，每行过滤字节 0，zlib 压缩，CRC32 校验），不用 AWT。
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds small PNG images in memory without AWT. picture makes a 320x180 striped gradient whose
 * base colour comes from the name's hash. captcha draws each digit of the text from a 5x7 dot
 * font, scaled four times, over a noisy light background. Both pass packed 0xRRGGBB pixels to
 * encode, which writes each scanline as filter byte 0 plus RGB bytes, deflates them, and wraps
 * them in IHDR, IDAT and IEND chunks with CRC32.
 */
final class Png {

    /** 5x7 点阵数字 0-9，每个数字 7 行，每行两位十六进制（低 5 位有效） */
    private static final String[] DIGITS = {
            "0e11131519110e", "040c040404040e", "0e11010204081f", "1f02040201110e",
            "02060a121f0202", "1f101e0101110e", "0608101e11110e", "1f010204080808",
            "0e11110e11110e", "0e11110f01020c"};

    private Png() {
    }

    /** 课程、视频、头像图片：由名字决定颜色的渐变条纹图 */
    static byte[] picture(String name) {
        int w = 320, h = 180;
        int seed = name.hashCode();
        int r0 = 60 + (seed & 0x7f), g0 = 60 + ((seed >> 8) & 0x7f), b0 = 60 + ((seed >> 16) & 0x7f);
        int[] rgb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int shade = ((x + y) / 24) % 2 == 0 ? 0 : 24;
                int k = 255 * y / h / 3;
                rgb[y * w + x] = rgb(r0 + k - shade, g0 + k - shade, b0 + k - shade);
            }
        }
        return encode(w, h, rgb);
    }

    /** 图片验证码：浅色底、干扰点，数字放大 4 倍 */
    static byte[] captcha(String text, Random random) {
        int scale = 4, w = 24 * text.length() + 16, h = 7 * scale + 12;
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = random.nextInt(12) == 0 ? rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200))
                    : rgb(235, 240, 230);
        }
        for (int c = 0; c < text.length(); c++) {
            String rows = DIGITS[text.charAt(c) - '0'];
            int color = rgb(random.nextInt(120), random.nextInt(120), 60 + random.nextInt(120));
            int left = 8 + c * 24, top = 4 + random.nextInt(5);
            for (int row = 0; row < 7; row++) {
                int bits = Integer.parseInt(rows.substring(row * 2, row * 2 + 2), 16);
                for (int col = 0; col < 5; col++) {
                    if ((bits & (0x10 >> col)) == 0) {
                        continue;
                    }
                    for (int dy = 0; dy < scale; dy++) {
                        for (int dx = 0; dx < scale; dx++) {
                            rgb[(top + row * scale + dy) * w + left + col * scale + dx] = color;
                        }
                    }
                }
            }
        }
        return encode(w, h, rgb);
    }

    private static int rgb(int r, int g, int b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        z.write(p >> 16);
                        z.write(p >> 8);
                        z.write(p);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream ihdr = new DataOutputStream(header);
            ihdr.writeInt(w);
            ihdr.writeInt(h);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
