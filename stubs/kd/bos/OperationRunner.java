// Stand-in for the kd.bos platform: the start. Runs one operation of a plug-in from a JSON file through
// OperationServiceHelper and prints its outcome and the store after it (the format: README.md).
package kd.bos;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OperationRunner {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public static void main(String[] args) throws Exception {
        JsonObject input;
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            input = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> entity : input.getAsJsonObject("store").entrySet()) {
            for (JsonElement record : entity.getValue().getAsJsonArray()) {
                SaveServiceHelper.save(new DynamicObject[]{record(entity.getKey(), record.getAsJsonObject())});
            }
        }
        String entityKey = input.get("entity").getAsString();
        JsonArray items = input.getAsJsonArray("data");
        DynamicObject[] data = new DynamicObject[items.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = record(entityKey, items.get(i).getAsJsonObject());
        }
        AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class
                .forName(input.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
        OperationResult result = OperationServiceHelper.executeOperate(input.get("operation").getAsString(),
                entityKey, data, plugIn);

        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        out.println(result.isSuccess() ? "success" : "failed");
        for (ValidationErrorInfo errorInfo : result.getAllErrorInfo()) {
            out.println("error " + errorInfo.getPkValue() + ": " + errorInfo.getMessage());
        }
        for (Map.Entry<String, Map<Object, DynamicObject>> entity : BusinessDataServiceHelper.STORE.entrySet()) {
            out.println(entity.getKey() + ":");
            for (DynamicObject record : entity.getValue().values()) {
                out.println("  " + GSON.toJson(json(record)));
            }
        }
    }

    // {"ref": entity, "id": N} stands for that stored record; any other object is a record of the entity.
    private static DynamicObject record(String entity, JsonObject object) {
        DynamicObjectType type = new DynamicObjectType(object.has("ref") ? object.get("ref").getAsString() : entity);
        if (object.has("ref")) {
            DynamicObject stored = BusinessDataServiceHelper.table(type.getName()).get(value("id", object.get("id")));
            if (stored != null) {
                return stored.copy();
            }
        }
        DynamicObject record = new DynamicObject(type);
        for (Map.Entry<String, JsonElement> property : object.entrySet()) {
            record.set(property.getKey(), value(property.getKey(), property.getValue()));
        }
        return record;
    }

    private static Object value(String name, JsonElement element) {
        if (element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            return record(name, element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (JsonElement row : element.getAsJsonArray()) {
                rows.add(record(name, row.getAsJsonObject()));
            }
            return rows;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        String text = primitive.getAsString();
        if (primitive.isNumber()) {
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : new BigDecimal(text);
        }
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : text;
    }

    private static JsonObject json(DynamicObject record) {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, Object> property : record.getValues().entrySet()) {
            Object value = property.getValue();
            JsonElement element;
            if (value instanceof DynamicObjectCollection) {
                JsonArray rows = new JsonArray();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(json(row));
                }
                element = rows;
            } else if (value instanceof DynamicObject) {
                JsonObject ref = new JsonObject();
                ref.addProperty("ref", ((DynamicObject) value).getDataEntityType().getName());
                ref.add("id", GSON.toJsonTree(((DynamicObject) value).getPkValue()));
                element = ref;
            } else {
                element = GSON.toJsonTree(value);
            }
            object.add(property.getKey(), element);
        }
        return object;
    }
}
