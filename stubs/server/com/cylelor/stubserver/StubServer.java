// A stand-in for the pharmacy backend, used by the tests (in-process: start()/stop()) and by the start
// command (main). It answers the app's requests on 127.0.0.1 from in-memory state loaded from
// stubs/server/data.json; routes and reply shapes follow the requests the app's code sends and the replies it reads.
package com.cylelor.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;

public class StubServer {
    public static final String UNPUBLISHED = "your pharmacy has been unpublished. Please contact the admin to publish.";
    static final String[] PROFILE = {"PharmacyName", "UserName", "Licence", "Address", "LandMark", "City", "State", "PinCode",
            "Country", "CountryCode", "Latitude", "Longitude", "DeliveryCost", "DeliveryRadius", "MinOrder", "Discount",
            "StoreTime", "EmailId", "PhoneNumber"};

    public static class Pharmacy {
        public int PharmacyId, DeliveryRadius, PictureId, LicenseId, Code;
        public String EmailId, PhoneNumber, Password, PasswordSalt, UserName, PharmacyName, Licence, Address, LandMark,
                City, State, PinCode, Country, CountryCode, Latitude, Longitude, DeliveryCost, MinOrder, Discount, StoreTime;
        public boolean IsVerified, IsPublished = true, IsActive, IsPhoneVerified;
        public List<JsonObject> Suggested = new ArrayList<>();
    }

    public static class Customer {
        public int Id;
        public String Name, PhoneNumber, Address, Latitude, Longitude;
    }

    public static class Picture {
        public int PictureId;
        public String PictureBinary, MimeType, SeoFilename;
    }

    public static class Order {
        public int OrderId, StoreId, CustomerId, OrderStatusId, PictureId, DiscountTypeId, AgeMinutes;
        public long DeliveryFee, ServiceCharge, PackageCharge, OrderSubTotal, OrderDiscount, OrdeTotal, Changed;
        public String Note, DoctorName, PatientName, DeviceType, DiscountDetails, CreatedOn, CancelFeedback;
        public boolean HasPrescription;
        public JsonArray OrderItems = new JsonArray();
    }

    static class Data {
        List<Pharmacy> Pharmacies;
        List<Customer> Customers;
        List<JsonObject> Products;
        List<Picture> Pictures;
        List<Order> Orders;
        List<JsonObject> Chats;
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Data data;
    final int requestedPort;
    HttpServer server;
    long tick;
    Map<String, String> lastPush;

    public StubServer(int port) throws IOException {
        this(port, null);
    }

    /** dataFile null: ./stubs/server/data.json (Maven's working directory is the project root), else data.json on the class path. */
    public StubServer(int port, Path dataFile) throws IOException {
        requestedPort = port;
        Path file = dataFile != null ? dataFile : Paths.get("stubs", "server", "data.json");
        try (Reader reader = Files.exists(file) ? Files.newBufferedReader(file, StandardCharsets.UTF_8)
                : new InputStreamReader(resource(), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        for (Order o : data.Orders)
            prepare(o);
    }

    static InputStream resource() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream("data.json");
        if (in == null)
            throw new IOException("data.json not found");
        return in;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Paths.get(args[1]) : null);
        stub.start();
        System.out.println("Stub backend listening on " + stub.baseUrl());
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    public int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- customer actions and state, for tests (and /customer/... for runs) ----

    /** A new order (status 10) from a customer; productIdAndQuantity = id, quantity, id, quantity... */
    public synchronized int addOrder(int storeId, int customerId, int... productIdAndQuantity) {
        Order o = new Order();
        o.StoreId = storeId;
        o.CustomerId = customerId;
        o.DeliveryFee = Math.round(Double.parseDouble("0" + num(pharmacy(storeId).DeliveryCost)));
        for (int i = 0; i + 1 < productIdAndQuantity.length; i += 2) {
            JsonObject item = new JsonObject();
            item.addProperty("ProductId", productIdAndQuantity[i]);
            item.addProperty("Quantity", productIdAndQuantity[i + 1]);
            o.OrderItems.add(item);
        }
        return addOrder(o);
    }

    public synchronized int addOrder(Order o) {
        o.OrderId = Math.max(o.OrderId, data.Orders.stream().mapToInt(other -> other.OrderId + 1).max().orElse(1));
        if (o.OrderStatusId == 0)
            o.OrderStatusId = 10;
        prepare(o);
        data.Orders.add(o);
        Map<String, String> push = push(o, "Order");
        push.put("MessageBody", "Order #" + o.OrderId + " has arrived");
        push.put("DeliveryFee", String.valueOf(o.DeliveryFee));
        push.put("PharmacyName", pharmacy(o.StoreId).PharmacyName);
        return o.OrderId;
    }

    /** A chat message from the order's customer (a picture when pictureBase64 is set); returns the push extras. */
    public synchronized Map<String, String> addCustomerMessage(int orderId, String text, String pictureBase64) {
        Order o = order(orderId);
        Customer c = customer(o.CustomerId);
        JsonObject msg = new JsonObject();
        msg.addProperty("ActivityId", orderId);
        msg.addProperty("SenderId", String.valueOf(c.Id));
        msg.addProperty("SenderName", c.Name);
        msg.addProperty("MessageType", pictureBase64 != null ? "Picture" : "Message");
        msg.addProperty("MessageBody", text);
        msg.addProperty("UserType", "Customer");
        addChat(msg, pictureBase64, null);
        Map<String, String> push = push(o, "Chat");
        for (String key : new String[]{"Id", "SenderId", "SenderName", "MessageType", "MessageBody", "ImagePath", "CreatedOnUtc", "UserType"})
            push.put(key, str(msg, key));
        return push;
    }

    public synchronized void setOrderStatus(int orderId, int status) {
        Order o = order(orderId);
        o.OrderStatusId = status;
        o.Changed = clock();
    }

    /** The extras of the push the real backend would have sent for the last new order or customer message. */
    public synchronized Map<String, String> lastPush() {
        return lastPush;
    }

    public synchronized Order order(int orderId) {
        return find(data.Orders, o -> o.OrderId == orderId);
    }

    public synchronized Pharmacy pharmacy(int id) {
        return find(data.Pharmacies, p -> p.PharmacyId == id);
    }

    public synchronized Customer customer(int id) {
        return find(data.Customers, c -> c.Id == id);
    }

    public synchronized List<JsonObject> chatMessages() {
        return new ArrayList<>(data.Chats);
    }

    public synchronized JsonObject lastChatMessage() {
        return data.Chats.isEmpty() ? null : data.Chats.get(data.Chats.size() - 1);
    }

    public synchronized String cancelFeedback(int orderId) {
        return order(orderId).CancelFeedback;
    }

    // ---- HTTP ----

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body;
        try {
            body = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            body = new JsonObject();
        }
        Object reply;
        try {
            reply = route(ex.getRequestMethod(), path, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = "{\"Message\":\"An error has occurred.\"}";
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (reply == null) {
            status = 404;
            out = "Not found".getBytes(StandardCharsets.UTF_8);
        } else if (reply instanceof Picture) {
            type = ((Picture) reply).MimeType;
            out = Base64.getMimeDecoder().decode(((Picture) reply).PictureBinary);
        } else {
            out = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    Object route(String method, String path, JsonObject b) throws Exception {
        String api = str(b, "APIFor");
        if (method.equals("GET") && path.startsWith("images/"))
            return picture(Integer.parseInt(path.split("/")[1]));
        if (method.equals("GET") && path.startsWith("customer/order/")) {
            Order o = order(Integer.parseInt(path.substring(15)));
            return o == null ? null : orderJson(o);
        }
        switch (method + " " + path) {
            case "PUT api/pharmacy":
                if ("SignIn".equalsIgnoreCase(api)) return signIn(b);
                if ("SignUp".equalsIgnoreCase(api)) return signUp(b);
                if ("PharmacyAuthentication".equalsIgnoreCase(api)) return authenticate(b);
                return saveProfile(b);
            case "PUT api/orders":
            case "POST api/orders":
                if ("GetOrderItems".equalsIgnoreCase(api)) return orderDetails(b);
                if ("GetOrders".equalsIgnoreCase(api)) return orders(b);
                return updateOrder(b);
            case "PUT api/pictures":
            case "PUT api/chat":
                return pictures(b);
            case "POST api/pictures":
                return uploadIcon(b);
            case "POST api/chat":
                return chat(b);
            case "POST api/cancelfeedback":
                return cancelFeedback(b);
            case "POST api/products":
                return "ProductDetails".equalsIgnoreCase(api) ? productDetails(b) : search(b);
            case "POST api/changepassword":
                return changePassword(b);
            case "POST api/unpublishpharma":
                return unpublish(b);
            case "POST api/getsuggestedproducts":
                return suggested(b);
            case "POST api/addsuggestedproduct":
                return addSuggested(b);
            case "POST customer/order":
                return map("OrderId", addOrder(gson.fromJson(b, Order.class)));
            case "POST customer/message":
                return addCustomerMessage(b.get("OrderId").getAsInt(), str(b, "MessageBody"), str(b, "PictureBinary"));
            case "POST customer/status":
                setOrderStatus(b.get("OrderId").getAsInt(), b.get("OrderStatusId").getAsInt());
                return map("Status", "Success");
            default:
                return null;
        }
    }

    Object signIn(JsonObject b) {
        String email = str(b, "EmailId"), phone = str(b, "PhoneNumber");
        for (Pharmacy p : data.Pharmacies) {
            boolean user = email != null ? email.equalsIgnoreCase(p.EmailId) : phone != null && phone.equals(p.PhoneNumber);
            if (!user || !p.Password.equals(str(b, "PassWord")))
                continue;
            if (!p.IsPublished)
                return map("Status", "Failure", "Message", UNPUBLISHED);
            JsonObject reply = gson.toJsonTree(p).getAsJsonObject();
            for (String key : new String[]{"Password", "Code", "IsPublished", "Suggested"})
                reply.remove(key);
            return reply;
        }
        return "false";
    }

    Object signUp(JsonObject b) {
        String email = str(b, "EmailId"), phone = str(b, "PhoneNumber");
        for (Pharmacy p : data.Pharmacies)
            if ((email != null && email.equalsIgnoreCase(p.EmailId)) || (phone != null && phone.equals(p.PhoneNumber)))
                return map("EmailId", p.EmailId, "Message", "An account with this email or phone number exists.");
        Pharmacy p = new Pharmacy();
        p.PharmacyId = data.Pharmacies.stream().mapToInt(other -> other.PharmacyId + 1).max().orElse(1);
        p.EmailId = email;
        p.PhoneNumber = phone;
        p.UserName = str(b, "UserName");
        p.Password = str(b, "PassWord");
        p.PasswordSalt = UUID.randomUUID().toString();
        p.Code = 1000 + p.PharmacyId;
        data.Pharmacies.add(p);
        return map("PharmacyId", p.PharmacyId, "PasswordSalt", p.PasswordSalt);
    }

    Object authenticate(JsonObject b) {
        Pharmacy p = pharmacy(integer(b, "PharmacyId"));
        if (p == null || p.Code != integer(b, "OTP"))
            return "false";
        p.IsVerified = true;
        return "true";
    }

    /** PharmacyRegistration and UpdateProfile: copies the profile fields sent; a licence picture sets LicenseId. */
    Object saveProfile(JsonObject b) throws ReflectiveOperationException {
        Pharmacy p = auth(b);
        if (p == null)
            return map("Message", "Failure");
        String phone = str(b, "PhoneNumber");
        for (Pharmacy other : data.Pharmacies)
            if (other != p && phone != null && phone.equals(other.PhoneNumber))
                return map("Message", "Phone number is being used by some other pharmacy. Please use different phone number to update...");
        for (String key : PROFILE)
            if (str(b, key) != null)
                Pharmacy.class.getField(key).set(p, gson.fromJson(b.get(key), Pharmacy.class.getField(key).getType()));
        if (str(b, "PictureBinary") != null)
            p.LicenseId = addPicture(str(b, "PictureBinary"), str(b, "MimeType"), str(b, "SeoFilename")).PictureId;
        return "true";
    }

    Object orders(JsonObject b) {
        Pharmacy p = auth(b);
        if (p == null)
            return "false";
        int status = integer(b, "OrderStatusId");
        String since = str(b, "TimeStamp");
        long after = since == null || !since.matches("\\d+") ? 0 : Long.parseLong(since);
        JsonArray list = new JsonArray();
        for (Order o : data.Orders)
            if (o.StoreId == p.PharmacyId && o.Changed > after
                    && (o.OrderStatusId == status || (status == 20 && o.OrderStatusId == 10)))
                list.add(orderJson(o));
        if (list.size() == 0)
            return "false";
        return map("ListOfOrders", list, "ResponseTimeTicks", tick);
    }

    Object orderDetails(JsonObject b) {
        Pharmacy p = auth(b);
        if (p == null)
            return "Security has failed";
        Order o = order(integer(b, "OrderId"));
        return o == null || o.StoreId != p.PharmacyId ? map("Message", "An error has occurred.") : orderJson(o);
    }

    /** UpdateOrder: status, items, fees, note; the totals are computed again (an OrderTotal sent wins). */
    Object updateOrder(JsonObject b) {
        Pharmacy p = auth(b);
        Order o = order(integer(b, "OrderId"));
        if (p == null || o == null || o.StoreId != p.PharmacyId)
            return map("Status", "Failure", "Message", "Security has failed");
        if (integer(b, "OrderStatusId") > 0)
            o.OrderStatusId = integer(b, "OrderStatusId");
        if (b.has("OrderItems") && b.get("OrderItems").isJsonArray())
            o.OrderItems = b.getAsJsonArray("OrderItems");
        if (str(b, "DeliveryFee") != null)
            o.DeliveryFee = Math.round(number(b, "DeliveryFee"));
        if (number(b, "ServiceCharge") > 0)
            o.ServiceCharge = Math.round(number(b, "ServiceCharge"));
        if (number(b, "PackageCharge") > 0)
            o.PackageCharge = Math.round(number(b, "PackageCharge"));
        if (str(b, "Note") != null)
            o.Note = str(b, "Note");
        totals(o);
        if (number(b, "OrderTotal") > 0)
            o.OrdeTotal = Math.round(number(b, "OrderTotal"));
        o.Changed = clock();
        return map("Status", "Success", "Message", "Order updated");
    }

    Object pictures(JsonObject b) {
        int id = integer(b, "PictureId");
        if (id == 0 && "GetProfilePicture".equalsIgnoreCase(str(b, "APIFor"))) {
            Pharmacy p = pharmacy(integer(b, "PharmacyId") != 0 ? integer(b, "PharmacyId") : integer(b, "StoreId"));
            id = p == null ? 0 : p.PictureId;
        }
        Picture picture = picture(id);
        return picture == null ? "false" : map("Pictures", List.of(picture));
    }

    Object uploadIcon(JsonObject b) {
        Pharmacy p = auth(b);
        if (p == null || str(b, "PictureBinary") == null)
            return map("Status", "Failure");
        p.PictureId = addPicture(str(b, "PictureBinary"), str(b, "MimeType"), str(b, "SeoFilename")).PictureId;
        return map("Status", "Success", "PictureId", p.PictureId);
    }

    /** A message from the pharmacy (ActivityId = order id, 1 = chat with the admin). */
    Object chat(JsonObject b) {
        JsonObject msg = new JsonObject();
        for (String key : new String[]{"ActivityId", "SenderId", "SenderName", "ReceiverId", "MessageType", "MessageBody", "CreatedOnUtc"})
            if (b.has(key))
                msg.add(key, b.get(key));
        msg.addProperty("UserType", "Pharmacy");
        String picture = str(b, "PictureBinary") != null ? str(b, "PictureBinary") : str(b, "ChatPictureBinary");
        if (picture == null && b.has("Pictures") && b.getAsJsonArray("Pictures").size() > 0)
            picture = str(b.getAsJsonArray("Pictures").get(0).getAsJsonObject(), "PictureBinary");
        addChat(msg, picture, str(b, "MimeType"));
        return map("Status", "Sent", "Id", msg.get("Id"), "ImagePath", msg.has("ImagePath") ? str(msg, "ImagePath") : "");
    }

    Object cancelFeedback(JsonObject b) {
        Pharmacy p = auth(b);
        Order o = order(integer(b, "ActivityId"));
        if (p == null || o == null || o.StoreId != p.PharmacyId)
            return map("Status", "Failure");
        o.CancelFeedback = str(b, "Comment");
        return map("Status", "Success");
    }

    Object search(JsonObject b) {
        String name = String.valueOf(str(b, "ProductName")).toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (JsonObject product : data.Products)
            if (str(product, "Name").toLowerCase(Locale.ROOT).contains(name)) {
                JsonObject m = new JsonObject();
                m.addProperty("ProductId", str(product, "ProductId"));
                m.addProperty("Name", str(product, "Name"));
                m.addProperty("CategoryName", str(product, "Category"));
                m.add("categories", gson.toJsonTree(List.of(map("CategoryName", str(product, "Category")))));
                list.add(m);
            }
        return map("productModel", list);
    }

    Object productDetails(JsonObject b) {
        JsonObject product = product(str(b, "ProductId"));
        return product == null ? "false" : product;
    }

    Object changePassword(JsonObject b) {
        Pharmacy p = auth(b);
        if (p == null)
            return map("Status", "Failure", "Message", "Security has failed");
        if (!p.Password.equals(str(b, "OldPassword")))
            return map("Status", "Failure", "Message", "The current password is wrong.");
        p.Password = str(b, "NewPassword");
        p.PasswordSalt = UUID.randomUUID().toString();
        return map("Status", "Success", "Message", "Password changed.", "PasswordSalt", p.PasswordSalt);
    }

    Object unpublish(JsonObject b) {
        Pharmacy p = auth(b);
        if (p == null)
            return map("Status", "Failure", "Message", "Security has failed");
        p.IsPublished = false;
        return map("Status", "Success", "Message", "Pharmacy unpublished.");
    }

    Object suggested(JsonObject b) {
        Pharmacy p = auth(b);
        return p == null ? "false" : map("suggestProductList", p.Suggested);
    }

    Object addSuggested(JsonObject b) {
        Pharmacy p = auth(b);
        if (p == null)
            return map("Status", "Failure");
        JsonObject item = new JsonObject();
        item.addProperty("ProductId", 9000 + p.Suggested.size() + 1);
        for (String key : new String[]{"ProductName", "Price", "ColorCode"})
            if (b.has(key))
                item.add(key, b.get(key));
        p.Suggested.add(item);
        return map("Status", "Success");
    }

    // ---- helpers ----

    /** The pharmacy named by StoreId, PharmacyId or CustomerId (first non-zero) when PasswordSalt matches. */
    Pharmacy auth(JsonObject b) {
        int id = integer(b, "StoreId") != 0 ? integer(b, "StoreId")
                : integer(b, "PharmacyId") != 0 ? integer(b, "PharmacyId") : integer(b, "CustomerId");
        Pharmacy p = pharmacy(id);
        return p != null && p.PasswordSalt.equals(str(b, "PasswordSalt")) ? p : null;
    }

    /** The order as UserActivityEntity / ActivityEntity read it. */
    JsonObject orderJson(Order o) {
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        for (String key : new String[]{"OrderItems", "Changed", "AgeMinutes", "CancelFeedback", "OrderStatusId"})
            j.remove(key);
        if (o.PictureId == 0)
            j.remove("PictureId");
        j.addProperty("OrderStatusId", String.valueOf(o.OrderStatusId));
        j.addProperty("ActivityType", "OrderActivity");
        j.addProperty("OrderItemList", gson.toJson(o.OrderItems));
        j.addProperty("CurrentTimeStamp", String.valueOf(tick));
        j.addProperty("LastActivityTimestamp", utc(o.Changed));
        j.addProperty("PharmacyName", pharmacy(o.StoreId).PharmacyName);
        Customer c = customer(o.CustomerId);
        if (c != null) {
            j.addProperty("CustomerName", c.Name);
            j.addProperty("CustomerPhoneNumber", c.PhoneNumber);
            j.addProperty("TotalAddress", c.Address);
            j.addProperty("Latitude", c.Latitude);
            j.addProperty("Longitude", c.Longitude);
        }
        Picture picture = picture(o.PictureId);
        if (picture != null)
            j.addProperty("PrescriptionUrl", imageUrl(picture));
        j.add("DiscountDetailModel", gson.toJsonTree(map("IsApplied", o.DiscountDetails != null,
                "IsPercentage", o.DiscountDetails != null && o.DiscountDetails.contains("^"),
                "DiscountTypeId", o.DiscountTypeId, "DiscountDetails", o.DiscountDetails)));
        return j;
    }

    /** Fills the items from the catalogue, sets the dates and computes the totals. */
    void prepare(Order o) {
        int line = 1;
        for (JsonElement element : o.OrderItems) {
            JsonObject item = element.getAsJsonObject();
            JsonObject product = product(str(item, "ProductId"));
            if (product != null && !item.has("ProductName")) {
                item.addProperty("ProductName", str(product, "Name"));
                for (String key : new String[]{"OriginalProductCost", "Price", "Discount", "ColorCode", "Flag", "CategoryList", "ManufacturerList"})
                    item.add(key, product.get(key));
                item.add("UnitPrice", product.get("Price"));
            }
            item.addProperty("OrderId", o.OrderId);
            item.addProperty("OrderItemId", o.OrderId * 100 + line++);
        }
        if (o.CreatedOn == null)
            o.CreatedOn = utc(System.currentTimeMillis() - o.AgeMinutes * 60000L);
        totals(o);
        o.Changed = clock();
    }

    /** Line total = cost x quantity - discount (at least 0); total = subtotal - order discount + fees. */
    void totals(Order o) {
        double sub = 0;
        for (JsonElement element : o.OrderItems) {
            JsonObject item = element.getAsJsonObject();
            double total = Math.max(0, number(item, "OriginalProductCost") * number(item, "Quantity") - number(item, "Discount"));
            item.addProperty("Total", total);
            sub += total;
        }
        double discount = 0;
        if (o.DiscountDetails != null && o.DiscountDetails.contains("^")) {
            String[] d = o.DiscountDetails.split("\\^");
            discount = sub * Double.parseDouble(d[0]) / 100;
            if (d.length > 1 && Double.parseDouble(d[1]) > 0)
                discount = Math.min(discount, Double.parseDouble(d[1]));
        } else if (o.DiscountDetails != null) {
            discount = Double.parseDouble(o.DiscountDetails);
        }
        o.OrderSubTotal = Math.round(sub);
        o.OrderDiscount = Math.round(discount);
        o.OrdeTotal = o.OrderSubTotal - o.OrderDiscount + o.DeliveryFee + o.ServiceCharge + o.PackageCharge;
    }

    void addChat(JsonObject msg, String pictureBase64, String mimeType) {
        int id = data.Chats.stream().mapToInt(other -> other.get("Id").getAsInt() + 1).max().orElse(1);
        msg.addProperty("Id", id);
        if (!msg.has("CreatedOnUtc"))
            msg.addProperty("CreatedOnUtc", utc(System.currentTimeMillis()));
        if (pictureBase64 != null)
            msg.addProperty("ImagePath", imageUrl(addPicture(pictureBase64, mimeType, "chat_" + id + (mimeType != null && mimeType.endsWith("png") ? ".png" : ".jpg"))));
        data.Chats.add(msg);
    }

    Picture addPicture(String base64, String mimeType, String name) {
        Picture p = new Picture();
        p.PictureId = data.Pictures.stream().mapToInt(other -> other.PictureId + 1).max().orElse(1);
        p.PictureBinary = base64;
        p.MimeType = mimeType != null ? mimeType : "image/jpeg";
        p.SeoFilename = name != null ? name : "picture_" + p.PictureId + ".jpg";
        data.Pictures.add(p);
        return p;
    }

    Picture picture(int id) {
        return find(data.Pictures, p -> p.PictureId == id);
    }

    JsonObject product(String id) {
        return find(data.Products, p -> str(p, "ProductId").equals(id));
    }

    static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    String imageUrl(Picture p) {
        return baseUrl() + "images/" + p.PictureId + "/" + p.SeoFilename;
    }

    Map<String, String> push(Order o, String apiFor) {
        lastPush = new LinkedHashMap<>();
        lastPush.put("TypeofApp", "MCMerchant");
        lastPush.put("EmailId", pharmacy(o.StoreId).EmailId);
        lastPush.put("APIFor", apiFor);
        lastPush.put("OrderId", String.valueOf(o.OrderId));
        lastPush.put("SenderId", String.valueOf(o.CustomerId));
        return lastPush;
    }

    /** A time that only grows: milliseconds, one more than the last when called within the same millisecond. */
    long clock() {
        return tick = Math.max(tick + 1, System.currentTimeMillis());
    }

    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String num(String s) {
        return s == null ? "0" : s.replaceAll("[^\\d.]", "");
    }

    static double number(JsonObject o, String key) {
        String s = num(str(o, key));
        return s.isEmpty() || s.equals(".") ? 0 : Double.parseDouble(s);
    }

    static int integer(JsonObject o, String key) {
        return (int) number(o, key);
    }
}
