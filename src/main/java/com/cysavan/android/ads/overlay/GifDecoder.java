/*
 * Decodes a whole GIF stream into a list of fully composited ARGB bitmaps, one per image. read
 * resets state and parses the header, the logical screen and the global color table, then
 * readContents walks the blocks. Graphic control extensions set disposal, transparency and delay
 * for the next image, and each image descriptor goes through readImage. readImage picks the color
 * table, LZW-decodes palette indexes into pixels, composes them onto earlier output in buildFrame
 * and appends a GifFrame. Errors are recorded in status instead of thrown, every read loop stops
 * once hasError is true, and frames are then read by getFrame or cycled by nextFrame.
 */
package com.cysavan.android.ads.overlay;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

/**
 * GIF解码器
 */

public class GifDecoder
{

    /** gif读取错误。 */
    public final static int STATUS_FORMAT_ERROR   = 1;

    /** 输入流为空。 */
    public final static int STATUS_OPEN_ERROR     = 2;
    /**
     * Holds STATUS_OK, STATUS_FORMAT_ERROR or STATUS_OPEN_ERROR; only reset sets it back to
     * STATUS_OK.
     */
    protected int           status;

    /** 有效帧的数目。 */
    protected int           frameCount;

    /** 尺寸 */
    protected int           width;                           // 全屏幕宽

    protected int           height;                         // 全屏幕高

    /**
     * Written only by readNetscapeExt; frame decoding does not use it.
     */
    protected int           loopCount             = 1;

    /** 全局调色板 */
    protected int []            globalColorTable;               // RGB颜色

    /** 局部调色板 */
    protected int[]             localColorTable;                // RGB颜色

    /** 使用颜色表 */
    protected int[]             activeColorTable;               // RGB颜色

    /** 调色板属性 */
    protected int               bgIndex;                        // 背景颜色索引

    /** 背景色 */
    protected int               bgColor;                        // 背景颜色

    /**
     * The bgColor saved with the previous frame; buildFrame uses it to clear that frame's area
     * under disposal 2.
     */
    protected int               previousBgColor;                // 背景颜色

    /** 尺寸属性 */
    protected int               pixelAspectRatio;               // 每个像素的纵横比

    protected boolean           hasLocalColorTable;             // 是否有局部调色板
    protected boolean           hasGlobalColorTable;            // 是否有全局调色板

    /**
     * Both sizes come from 2 << (packed & 7), giving 2 to 256 colors.
     */
    protected int               globalColorTableSize;           // 全局调色板大小
    protected int               localColorTableSize;            // 局部调色板大小

    /** 当前图像矩形 */
    protected int               frameX;

    protected int               frameY;

    protected int               frameWidth;

    protected int               frameHeight;

    /**
     * Copied from the frame rectangle in resetFrame so the next frame's disposal 2 can clear
     * exactly the previous frame's area.
     */
    protected int               lastFrameX;

    protected int               lastFrameY;

    protected int               lastFrameWidth;

    protected int               lastFrameHeight;

    /**
     * currentFrame is the output of buildFrame; previousFrame is the base the next frame is
     * composed on.
     */
    protected Bitmap            currentFrame;

    protected Bitmap            previousFrame;

    protected int               currentFrameIndex     = 0;

    /** 当前块 */
    protected byte []           block                 = new byte[256];

    /**
     * Length byte of the last sub-block read; zero is the terminator that ends the skip and
     * readNetscapeExt loops, and end of stream makes it negative.
     */
    protected int               blockSize             = 0;

    /** 最后一个图形控制扩展 */
    protected int               disposal              = 0;

    /**
     * Disposal of the frame just stored, applied by buildFrame before the current frame is drawn.
     */
    protected int               lastDisposal          = 0;

    protected boolean           transparency          = false;

    /** 帧延迟 */
    protected int               delay                 = 0;

    protected int               transIndex;

    /**
     * LZW dictionary of up to 4096 codes: each code's string is prefix[code] followed by
     * suffix[code]. pixelStack holds an expanded string in reverse. The three arrays are allocated
     * once and reused for later frames.
     */
    protected short[]           prefix;

    protected byte[]            suffix;

    protected byte[]            pixelStack;

    /** 当前帧中的像素(索引到调色板) */
    protected byte[]            pixels;                         // 当前帧中的像素

    protected Vector<GifFrame>  frames;                         // 帧

    protected boolean           interlace;

    /** 从输入流读取。 */
    protected InputStream       inputStream;

    /**
     * 合成当前帧图像。
     */

    protected void buildFrame()
    {
        // The array starts all zero, fully transparent, which is what remains wherever no earlier
        // frame is copied in.
        int[] dest = new int[width * height];

        // 上一图像
        if (lastDisposal > 0)
        {
            if (lastDisposal == 3)
            {
                // 读取前的图：本帧尚未计入frameCount，上一帧之前的一帧为n - 1
                int n = frameCount - 1;

                if (n > 0)
                {
                    previousFrame = getFrame(n - 1);
                }
                else
                {
                    previousFrame = null;
                }
            }

            if (previousFrame != null)
            {
                previousFrame.getPixels(dest, 0, width, 0, 0, width, height);

                // Disposal 2 clears the previous frame's rectangle to previousBgColor, or to 0
                // when the current frame uses transparency.
                if (lastDisposal == 2)
                {
                    // 只填充上一帧所在的区域
                    int c = 0;

                    if (!transparency)
                    {
                        c = previousBgColor;
                    }

                    for (int i = 0; i < lastFrameHeight; i++)
                    {
                        int y = lastFrameY + i;

                        if (y >= height)
                        {
                            break;
                        }

                        int n1 = y * width + lastFrameX;
                        int n2 = n1 + lastFrameWidth;

                        // Clamps to the row end so a rectangle that runs past the right edge does
                        // not spill into the next row. Example: width 100, lastFrameX 90,
                        // lastFrameWidth 20 on row 0 gives n1 90 and n2 110, clamped to 100.
                        if (n2 > (y + 1) * width)
                        {
                            n2 = (y + 1) * width;
                        }

                        for (int k = n1; k < n2; ++k)
                        {
                            dest[k] = c;
                        }
                    }
                }
            }
        }

        // 色彩化像素
        int pass = 1;
        int inc = 8;
        int iline = 0;

        for (int i = 0; i < frameHeight; i++)
        {
            int line = i;

            if (interlace)
            {
                if (iline >= frameHeight)
                {
                    pass++;
                    switch (pass)
                    {
                    case 2:
                        iline = 4;
                    break;
                    case 3:
                        iline = 2;
                        inc = 4;
                    break;
                    case 4:
                        iline = 1;
                        inc = 2;
                    break;
                    }
                }

                line = iline;
                iline += inc;
            }

            line += frameY;
            // Rows below the logical screen are dropped.
            if (line < height)
            {
                int k = line * width;
                int dx = k + frameX; // 开始

                int dLim = dx + frameWidth; // 到行尾

                // Clips the frame row at the logical screen's right edge.
                if ((k + width) < dLim)
                {
                    dLim = k + width; // 覆盖行尾
                }

                int sx = i * frameWidth; // 源起点

                while (dx < dLim)
                {
                    int index = (pixels[sx++] & 0xff); // 调色板索引
                    int c = activeColorTable[index];

                    // A value of 0 marks the transparent entry that readImage zeroes, and also
                    // table slots past the palette's real colors; such pixels leave the composed
                    // background showing.
                    if (c != 0)
                    {
                        dest[dx] = c;
                    }

                    dx++;
                }
            }
        }

        // Every frame is a full logical-screen bitmap, not just the image rectangle.
        currentFrame = Bitmap.createBitmap(dest, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 获取frames。
     */

    public Bitmap getFrame(int n)
    {
        Bitmap im = null;

        // Returns null for any index outside the decoded frames, including before any frame
        // exists.
        if ((n >= 0) && (n < frameCount))
        {
            im = frames.elementAt(n).bitmap;
        }

        return im;
    }

    /**
     * 逐帧获取bitmap。
     */

    public Bitmap nextFrame()
    {
        // The index wraps to 0 after the last frame, so a single-frame GIF always returns frame 0.
        // The first call returns frame 1 because the index starts at 0. An empty frame list makes
        // elementAt throw.
        currentFrameIndex++;
        if (currentFrameIndex > frames.size() - 1)
        {
            currentFrameIndex = 0;
        }

        return frames.elementAt(currentFrameIndex).bitmap;
    }

    /**
     * 读取GIF流，返回读取状态代码。
     */

    public int read(InputStream fis)
    {
        // Frames decoded before a mid-stream error stay in the list; the returned status reports
        // the error.
        reset();
        if (fis != null)
        {
            inputStream = fis;
            readHeader();
            if (!hasError())
            {
                readContents(); // 读取数据。
                if (frameCount < 0)
                {
                    status = STATUS_FORMAT_ERROR;
                }
            }
        }
        else
        {
            status = STATUS_OPEN_ERROR;
        }

        try
        {
            fis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return status;
    }

    /**
     * LZW解码
     */
    protected void decodeLzw()
    {
        final int MaxStackSize = 4096;

        final int nullCode = -1;

        // frameWidth * frameHeight fits in an int because readImage rejects larger products.
        int npix = frameWidth * frameHeight;

        // The buffer grows only when too small, so a smaller later frame reuses a longer array and
        // only its first npix entries matter.
        if ((pixels == null) || (pixels.length < npix))
        {
            pixels = new byte[npix];
        }

        if (prefix == null)
        {
            prefix = new short[MaxStackSize];
        }

        if (suffix == null)
        {
            suffix = new byte[MaxStackSize];
        }

        if (pixelStack == null)
        {
            pixelStack = new byte[MaxStackSize + 1];
        }

        // 初始化GIF数据流解码器.
        int data_size = readByte();

        if (data_size < 0 || data_size > 11)
        {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        int clear = 1 << data_size;

        int end_of_information = clear + 1;
        int available = clear + 2;

        int old_code = nullCode;

        int code_size = data_size + 1;
        int code_mask = (1 << code_size) - 1;

        // Codes below the clear code stand for their own single index.
        for (int code = 0; code < clear; code++)
        {
            prefix[code] = 0;
            suffix[code] = (byte) code;
        }

        // 解码GIF像素流

        byte buf[] = block;

        int bi = 0;
        int pi = 0;
        int top = 0;
        int first = 0;

        int count = 0;
        int bits = 0;
        int datum = 0;

        int i = 0;

        while (i < npix)
        {
            // top is 0 when the stack of expanded pixels is empty, so a new code must be read;
            // otherwise the loop only pops the next buffered pixel.
            if (top == 0)
            {
                if (bits < code_size)
                {
                    // 需要一个新的字节

                    if (count == 0)
                    {
                        count = readBlock();

                        // Running out of data ends decoding; the loop after it zero-fills the
                        // pixels not produced.
                        if (count <= 0)
                        {
                            // 没有更多的数据
                            break;
                        }

                        bi = 0;
                    }

                    // Codes are packed least-significant bit first; datum keeps the bits not yet
                    // consumed, and buf is the same array that readBlock refills.
                    datum += ((buf[bi]) & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }

                // 获取下一个代码。
                int code = datum & code_mask;
                datum >>= code_size;
                bits -= code_size;

                // A code above available lies outside the dictionary; code equal to available is
                // the case handled below.
                if ((code > available) || (code == end_of_information))
                {
                    break;
                }

                if (code == clear)
                {
                    // 重置解码器。
                    code_size = data_size + 1;
                    code_mask = (1 << code_size) - 1;
                    available = clear + 2;
                    old_code = nullCode;
                    continue;
                }

                // The first code after a clear has no predecessor, so it is output directly and
                // only seeds old_code.
                if (old_code == nullCode)
                {
                    pixelStack[top++] = suffix[code];
                    old_code = code;
                    first = code;
                    continue;
                }

                int in_code = code;

                // The code is not yet in the dictionary, so its string is old_code's string
                // followed by that string's first index.
                if (code == available)
                {
                    pixelStack[top++] = (byte) first;
                    code = old_code;
                }

                // Follows the prefix chain and pushes suffixes, so the stack pops the string in
                // forward order.
                while (code > clear)
                {
                    pixelStack[top++] = suffix[code];
                    code = prefix[code];
                }

                first = suffix[code] & 0xff;

                // 添加到字典中新代码
                if (available >= MaxStackSize)
                {
                    break;
                }

                pixelStack[top++] = (byte) first;
                prefix[available] = (short) old_code;
                suffix[available] = (byte) first;
                available++;
                // When available reaches the next power of two, the code width grows by one bit,
                // up to 12. Example: width 9 with mask 511; at available 512 the mask becomes 1023
                // and the width becomes 10.
                if (((available & code_mask) == 0) && (available < MaxStackSize))
                {
                    code_size++;
                    code_mask += available;
                }

                old_code = in_code;
            }

            // 弹出栈
            top--;
            pixels[pi++] = pixelStack[top];
            i++;
        }

        // Pixels the stream did not supply become palette index 0.
        for (i = pi; i < npix; i++)
        {
            pixels[i] = 0; // 剩余像素清零
        }
    }

    /**
     * 确定是否有错误。
     */
    protected boolean hasError()
    {
        return status != STATUS_OK;
    }

    /**
     * 初始化或重新初始化解码器的状态。
     */
    protected void reset()
    {
        status = STATUS_OK;
        frameCount = 0;
        frames = new Vector<GifFrame>();
        globalColorTable = null;
        localColorTable = null;
    }

    /**
     * 读取单字节,并返回。
     */
    protected int readByte()
    {
        int curByte = 0;
        try
        {
            // InputStream.read returns -1 at end of stream without setting an error; readContents
            // then sees -1 and marks a format error through its default case.
            curByte = inputStream.read();
        }
        catch (Exception e)
        {
            status = STATUS_FORMAT_ERROR;
        }

        return curByte;

    }

    /**
     * 从原始数据流中读取的数据块。
     * 
     * @return 读取的字节数。
     */
    protected int readBlock()
    {
        // Reads the length byte, then loops because read may return fewer bytes than asked. It
        // returns the bytes actually read and sets a format error when the block is short.
        blockSize = readByte(); // 读取字节
        int n = 0;
        if (blockSize > 0)
        {
            try
            {
                int count = 0;
                while (n < blockSize)
                {
                    count = inputStream.read(block, n, blockSize - n);// 读取块
                    // 读完时返回-1
                    if (count == -1)
                    {
                        break;
                    }
                    n += count;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (n < blockSize)
            {
                status = STATUS_FORMAT_ERROR;
            }
        }

        return n;
    }

    /**
     * 色彩表读取。
     * 
     * @return 读取的RGB颜色表。
     */
    protected int[] readColorTable(int ncolors)
    {
        // Each palette entry is 3 bytes, R, G and B; for example, 256 colors need 768 bytes.
        int nbytes = 3 * ncolors;
        int[] tab = null;

        byte c[] = new byte[nbytes];
        int n = 0;

        try
        {
            int count = 0;
            while (n < nbytes)
            {
                count = inputStream.read(c, n, nbytes - n);// 网络流一次可能读不满
                if (count == -1)
                {
                    break;
                }
                n += count;
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        if (n < nbytes)
        {
            status = STATUS_FORMAT_ERROR;
        }
        else
        {
            // Always 256 slots so any byte-sized index is in range; slots past ncolors stay 0.
            tab = new int[256]; // 最多256色

            int i = 0;
            int j = 0;

            while (i < ncolors)
            {
                int r = c[j++] & 0xff;
                int g = c[j++] & 0xff;
                int b = c[j++] & 0xff;

                // 不透明的ARGB值
                tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }

        return tab;
    }

    /**
     * 主文件解析。阅读GIF内容块。
     */
    protected void readContents()
    {
        // 读取帧，控制模块，直到遇到结束
        boolean done = false;

        while (!(done || hasError()))
        {
            int code = readByte();
            switch (code)
            {

            // 0x2C starts an image descriptor, 0x21 an extension, and 0x3B ends the stream.
            case 0x2C:
                readImage();
            break;

            case 0x21: // 扩展记录
                code = readByte();

                switch (code)
                {
                case 0xf9: // 图形控制扩展
                    readGraphicControl();
                break;

                case 0xff: // 程序扩展

                    // The application extension's first sub-block holds the 11-byte application
                    // name; the remaining sub-blocks are read by readNetscapeExt or dropped by
                    // skip.
                    readBlock();
                    String app = "";

                    for (int i = 0; i < 11; i++)
                    {
                        app += (char) block[i];
                    }

                    if (app.equals("NETSCAPE2.0"))
                    {
                        readNetscapeExt();
                    }
                    else
                    {
                        skip(); // 无关的应用程序扩展
                    }

                break;

                default: 
                    skip();
                break;
                }
            break;

            case 0x3b: // 终结符 
                done = true;
            break;

            case 0x00: // 空字节 
            break;

            default:
                status = STATUS_FORMAT_ERROR;
            }
        }
    }

    protected void readGraphicControl()
    {
        // The first byte is the extension's block size, which is not needed here.
        readByte();
        int packed = readByte();
        disposal = (packed & 0x1c) >> 2; // 处理方式

        if (disposal == 0)
        {
            disposal = 1; // 未指定的
        }

        transparency = (packed & 1) != 0;

        // GIF delays are in hundredths of a second; for example, 5 becomes 50 ms.
        delay = readShort() * 10; // 延迟，单位10ms
        transIndex = readByte();
        readByte(); // 块终结符
    }

    /**
     * 读取GIF文件头信息。
     */
    protected void readHeader()
    {
        String id = "";

        // The six bytes are "GIF" plus a version; only the prefix is checked.
        for (int i = 0; i < 6; i++)
        {
            id += (char) readByte();
        }

        if (!id.startsWith("GIF"))
        {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        readLogicalScreen(); // 屏幕描述符

        // 全局颜色表
        if (hasGlobalColorTable && !hasError())
        {
            globalColorTable = readColorTable(globalColorTableSize);

            if (globalColorTable != null && bgIndex >= 0 && bgIndex < globalColorTable.length)
            {
                bgColor = globalColorTable[bgIndex];
            }
        }
    }

    /**
     * 读取图像数据。
     */
    protected void readImage()
    {
        frameX = readShort(); // 帧位置
        frameY = readShort();
        frameWidth = readShort(); // 帧大小
        frameHeight = readShort();

        // At end of stream readShort yields -1, so the negative checks also catch a truncated
        // descriptor.
        if (frameX < 0 || frameY < 0 || frameWidth < 0 || frameHeight < 0
                || (long) frameWidth * frameHeight > Integer.MAX_VALUE)
        {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        int packed = readByte();
        hasLocalColorTable = (packed & 0x80) != 0; // 1 表示有局部颜色表
        interlace = (packed & 0x40) != 0; // 是否交错
        // For example, packed & 7 equal to 7 gives 2 << 7 = 256 colors.
        localColorTableSize = 2 << (packed & 7); // 局部颜色表大小

        if (hasLocalColorTable)
        {
            // 读取局部颜色表
            localColorTable = readColorTable(localColorTableSize);
            activeColorTable = localColorTable;
        }
        else
        {
            // 使用全局颜色表。
            activeColorTable = globalColorTable;
            if (bgIndex == transIndex)
            {
                bgColor = 0;
            }
        }

        if (activeColorTable == null)
        {
            status = STATUS_FORMAT_ERROR;
        }

        if (hasError())
        {
            return;
        }

        // transIndex must point into the 256-slot table before its entry is replaced.
        if (transparency && (transIndex < 0 || transIndex >= activeColorTable.length))
        {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        int save = 0;
        // The transparent entry is zeroed only while this frame is decoded and composed, so
        // buildFrame skips those pixels. The saved value is restored afterwards because the global
        // table is shared by later frames.
        if (transparency)
        {
            save = activeColorTable[transIndex];
            activeColorTable[transIndex] = 0; // 透明颜色标志。
        }

        decodeLzw(); // 解码像素

        // Consumes any sub-blocks left after the LZW data, up to the zero-length terminator.
        skip();

        if (hasError())
        {
            return;
        }

        buildFrame();

        frames.addElement(new GifFrame(currentFrame, delay)); // 添加图画
        frameCount++;

        if (transparency)
        {
            activeColorTable[transIndex] = save;
        }

        // Moves this frame's disposal, rectangle and bitmap into the last-frame fields that the
        // next buildFrame reads.
        resetFrame();
    }

    /**
     * 读取逻辑屏幕。
     */
    protected void readLogicalScreen()
    {
        width = readShort();
        height = readShort(); // 宽，高

        if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE)
        {
            status = STATUS_FORMAT_ERROR;
            return;
        }

        int packed = readByte();
        hasGlobalColorTable = (packed & 0x80) != 0; // 1:存在 全局调色板
        // For example, packed & 7 equal to 3 gives a 16-color global table.
        globalColorTableSize = 2 << (packed & 7); // 调色板大小

        bgIndex = readByte(); // 背景色索引
        pixelAspectRatio = readByte(); // 像素宽高比

    }

    /**
     * 读取Netscape扩展块
     */
    protected void readNetscapeExt()
    {
        do
        {
            readBlock();
            // A sub-block whose first byte is 1 carries a 16-bit little-endian loop count; bytes
            // 1, 3, 0 give loopCount 3.
            if (block[0] == 1)
            {
                // 循环次数
                int b1 = block[1] & 0xff;
                int b2 = block[2] & 0xff;
                loopCount = (b2 << 8) | b1;
            }
        }
        while ((blockSize > 0) && !hasError());

    }

    /**
     * 读取两个字节的小端整数。
     */
    protected int readShort()
    {
        // The low byte comes first; bytes 0x2C, 0x01 give 300.
        return readByte() | (readByte() << 8);
    }

    // 清除上一图像设置
    protected void resetFrame()
    {
        lastDisposal = disposal;
        lastFrameX = frameX;
        lastFrameY = frameY;
        lastFrameWidth = frameWidth;
        lastFrameHeight = frameHeight;
        previousFrame = currentFrame;
        previousBgColor = bgColor;

        disposal = 0;
        transparency = false;
        delay = 0;
        // Clearing the per-frame fields keeps one image's transparency, delay or local palette
        // from leaking into the next image.
        localColorTable = null;
    }

    /**
     * 跳过变量长度数据块。
     */
    protected void skip()
    {
        // Reads sub-blocks until the zero-length terminator, end of stream or an error.
        do
        {
            readBlock();
        }
        while ((blockSize > 0) && !hasError());
    }

    /**
     * 正常操作。
     */
    public final static int STATUS_OK          = 0;
}
