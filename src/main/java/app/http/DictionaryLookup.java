/*
 * Finds a dictionary item by type and code among the lists DicUtils has already cached, and throws
 * StatusError rather than returning null when nothing matches.
 */
package app.http;

import com.ir.basic.exception.StatusError;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;

import java.util.List;

/**
 * 按类型和编码查字典项，只查 DicUtils 已经取回的字典
 */
public class DictionaryLookup {

    public static DicVO lookup(String type, int code) throws StatusError {
        List<DicVO> list = DicUtils.getCachedList(type);
        // A type with no cached list reaches the same error as a code that is missing from its
        // list.
        if (list != null) {
            for (DicVO dicVO : list) {
                // The first item with a matching code wins, so for codes 1, 3, 3 a lookup of 3
                // returns the first of the two.
                if (dicVO.getCode() == code) {
                    return dicVO;
                }
            }
        }
        throw new StatusError("字典" + type + "中没有编码为" + code + "的项");
    }
}
