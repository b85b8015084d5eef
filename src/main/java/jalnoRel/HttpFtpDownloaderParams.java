/*
 * JNA structure with a task's URL and file options, laid out in FieldOrder order and passed to
 * Initialize by value.
 */
package jalnoRel;

import com.sun.jna.Structure;

@Structure.FieldOrder({"url", "saveFolder", "fileName", "bAutoName", "bSaveFile"})
public class HttpFtpDownloaderParams extends Structure implements Structure.ByValue
{
    public String url;
    public String saveFolder;   //保存文件的目录
    public String fileName;
    public int bAutoName = 1;   //自动命名文件名
    public int bSaveFile = 1;   //是否保存文件
}
