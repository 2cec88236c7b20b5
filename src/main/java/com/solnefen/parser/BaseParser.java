package com.solnefen.parser;

import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * This class parses the responses by using object mapper.
 */

class BaseParser<T> {
    /**
     * setContent fills this JSON text, and parse and parseList both read it.
     */
    private String response;

    /**
     * Parses and constructs an object based on type.
     * @param type
     * @return
     * @throws Exception
     * @throws IOException
     */

    T parse(Class type) throws Exception, IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        JsonParser jp = jf.createJsonParser(response);
        // This local of type T shadows the field, which still holds the JSON text.
        T response = (T) objectMapper.readValue(jp, type);
        return response;

    }

    /**
     * Parses  an object list based on type.
     *
     * @param type
     * @return
     * @throws Exception
     */

    <T> List<T> parseList(Class type) throws Exception {
        ObjectMapper om = new ObjectMapper();
        TypeFactory t = TypeFactory.defaultInstance();
        // The collection type makes each element bind to type rather than to a generic map.
        List<T> responseList = om.readValue(response, t.constructCollectionType(ArrayList.class, type));
        return responseList;
    }

    /**
     * Writes the Json body to the object.
     *
     * @param postBodyObj
     * @throws Exception
     */
    public void setContent(Object postBodyObj) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        Writer strWriter = new StringWriter();
        mapper.writeValue(strWriter, postBodyObj);
        response = strWriter.toString();
        Log.d("TAG", "Json body" + response);
    }
}
