/*
 * Wraps each operation of a remote license web service as one blocking static call. Each networked
 * method takes the same path: build a SoapObject named after the remote method, add named
 * PropertyInfo parameters, wrap it in a dotNet-mode envelope, post it through HttpTransportSE to
 * serviceUrl with the matching SOAP action, and return the text of the primitive answer. The state
 * the calls share is the static serviceUrl, read when each call starts, and G.defaultFontId, which
 * every call except getAmount sends as Ver. Most methods turn failures into a return value instead
 * of throwing, and the value differs per method, so callers must check each method's own
 * convention.
 */
package license;

import android.annotation.SuppressLint;
import android.app.Activity;

import ir.drararia.SmartNahjAlbalaghe.G;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// Each call sends a SOAP 1.1 (envelope version 110) request to the license web service.
@SuppressLint({"Registered"})
public class LicenseActivity extends Activity {
    // address of the license web service; runs and tests may point it at another server
    public static String serviceUrl = "http://license.vendor.example/webservice2.asmx";

    // Asks the server for the active mode of product type on the device given by deviceLog and
    // returns the answer as text. Any failure gives "-1", whether it happens while building the
    // request, in transport, as a SOAP fault, or as an answer that is not a single value. Callers
    // therefore cannot tell a failure from a server that itself answers "-1".
    public static String getActiveMode(int type, String deviceLog) {
        try {
            // The namespace and method name here must match the remote operation, and the SOAP
            // action passed to call below is the same namespace followed by the same name, so the
            // two must change together.
            SoapObject request = new SoapObject("http://vendor.example/", "GetActiveMode");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(type);
            Request_InfoLog.setType(String.class);
            request.addProperty(Request_InfoLog);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(deviceLog);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            version.setName("Ver");
            // Ver is read from G.defaultFontId at call time, so a change to that field alters what
            // later requests send.
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            // dotNet mode makes ksoap2 serialize the request the way .NET web services read it;
            // every method in this class sets it the same way.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // A new transport is built from serviceUrl on every call, so a new serviceUrl takes
            // effect on the next call and no connection state is kept between calls.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                // call blocks the calling thread until the answer arrives or the network fails.
                // Android rejects network access on the main thread, and that exception would end
                // in the "-1" branch, so callers must run these methods off the UI thread.
                androidHttpTransport.call("http://vendor.example/GetActiveMode", envelope);
                // getResponse throws SoapFault when the server reports a fault, and the cast
                // throws ClassCastException when the body holds a structured object instead of a
                // single value; both land in the catch below.
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                return "-1";
            }
        } catch (Exception e) {
            // Covers anything thrown while building the request; it returns the same "-1" as a
            // transport failure but prints no stack trace.
            return "-1";
        }
    }

    // Asks for the amount of product prodId under the discount name and returns the answer as
    // text. Unlike the other calls, Ver here carries the newPrice argument, not G.defaultFontId.
    // On failure it returns exception text instead of a fixed sentinel, so callers must tell
    // success from failure by the content of the string.
    public static String getAmount(int prodId, String discount, int newPrice) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "GetAmount");
            PropertyInfo ProdInfo = new PropertyInfo();
            PropertyInfo Discount = new PropertyInfo();
            PropertyInfo Version = new PropertyInfo();
            ProdInfo.setName("ProdCode");
            ProdInfo.setValue(prodId);
            ProdInfo.setType(Integer.TYPE);
            request.addProperty(ProdInfo);
            Discount.setName("DiscountName");
            Discount.setValue(discount);
            Discount.setType(String.class);
            request.addProperty(Discount);
            Version.setName("Ver");
            Version.setValue(newPrice);
            Version.setType(Integer.TYPE);
            request.addProperty(Version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/GetAmount", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                // getMessage returns null for an exception created without a message, so this
                // method can return null.
                return exception.getMessage();
            }
        } catch (Exception exception2) {
            // toString always includes the exception class name, so this path never returns null.
            return exception2.toString();
        }
    }

    // Maps a store code to a name by indexing a fixed table of 18 entries; only indices 4, 5, 7, 8
    // and 9 hold a non-empty name. A code from 0 to 17 returns a string, for example 6 returns "".
    // A negative code, or one of 18 or above, throws ArrayIndexOutOfBoundsException, which this
    // method does not catch.
    public static String getStoreName(int storType) {
        // The table is rebuilt on every call; its index is the store code that validatePurchase
        // reads from inp[0].
        String[] StoresName = {"", "", "", "", "Bazaar", "Play", "", "Iranapps", "Myket", "Charkhoone", "", "", "", "", "", "", "", ""};
        return StoresName[storType];
    }

    // Checks a store purchase with the server. inp must hold exactly six strings: store code,
    // package name, product id, purchase token and two extras that are passed back untouched. The
    // result is always four strings: the outcome, the store code and the two extras. Example:
    // {"7","p","x","t","a","b"} with a server answer of "1" returns {"1","7","a","b"}.
    public static String[] validatePurchase(String[] inp) {
        String methodName;
        String[] ret;
        // A wrong length returns {"-2","-1","",""} without any network call. A null inp throws
        // NullPointerException here, because this check sits outside the try.
        if (inp.length != 6) {
            return new String[]{"-2", "-1", "", ""};
        }
        try {
            // A non-numeric or null store code throws NumberFormatException. The outer catch
            // swallows it, and the method ends with the fallback result that echoes inp[0].
            int storCode = Integer.parseInt(inp[0]);
            // The remote method is chosen per store as the table name plus "IsValidate". Code 6,
            // whose entry is empty, calls plain "IsValidate". A code of 18 or above throws inside
            // getStoreName and ends in the fallback result.
            methodName = getStoreName(storCode) + "IsValidate";
            String packageName = inp[1];
            String productId = inp[2];
            String token = inp[3];
            SoapObject request = new SoapObject("http://vendor.example/", methodName);
            PropertyInfo PackageName = new PropertyInfo();
            PropertyInfo ProductId = new PropertyInfo();
            PropertyInfo Token = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            PackageName.setName("PackageName");
            PackageName.setValue(packageName);
            PackageName.setType(String.class);
            request.addProperty(PackageName);
            ProductId.setName("ProductId");
            ProductId.setValue(productId);
            ProductId.setType(String.class);
            request.addProperty(ProductId);
            Token.setName("PurchaseToken");
            Token.setValue(token);
            Token.setType(String.class);
            request.addProperty(Token);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                // The SOAP action is built from the same methodName, so it always matches the
                // chosen remote method.
                androidHttpTransport.call("http://vendor.example/" + methodName, envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                // The parsed value is discarded. The parse only rejects a non-numeric answer by
                // throwing into the catch, which turns it into "-1", so a successful result is
                // always integer text.
                Integer.parseInt(response.toString());
                return new String[]{response.toString(), inp[0], inp[4], inp[5]};
            } catch (Exception exception) {
                exception.printStackTrace();
                // Transport failures, faults and non-numeric answers give "-1" but still echo the
                // caller's store code and extras.
                return new String[]{"-1", inp[0], inp[4], inp[5]};
            }
        } catch (Exception e) {
        }
        // Reached only after the outer catch swallows an exception, such as a bad store code; the
        // shape matches the inner failure result.
        ret = new String[]{"-1", inp[0], inp[4], inp[5]};
        return ret;
    }

    // Sends a reactivation request for product type on device deviceLog, with id sent as
    // AdditionalData, and returns the server's text. A failure during or after the call returns
    // getMessage, which can be null. A failure while building the request returns toString.
    public static String reActive(int type, String deviceLog, String id) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "ReActive");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo deviceId = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(type);
            Request_InfoLog.setType(Integer.TYPE);
            request.addProperty(Request_InfoLog);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(deviceLog);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            // The local is named deviceId, but it carries the id argument under the AdditionalData
            // parameter; the DeviceID parameter comes from deviceLog.
            deviceId.setName("AdditionalData");
            deviceId.setValue(id);
            deviceId.setType(String.class);
            request.addProperty(deviceId);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/ReActive", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception2) {
                exception2.printStackTrace();
                return exception2.getMessage();
            }
        } catch (Exception exception3) {
            return exception3.toString();
        }
    }

    // Sends the same three parameters as getActiveMode, with log as DeviceID, to the
    // ReagentProfile operation and returns the text answer. Every failure returns "-1", as in
    // getActiveMode.
    public static String getReagentProfile(int type, String log) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "ReagentProfile");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(type);
            Request_InfoLog.setType(String.class);
            request.addProperty(Request_InfoLog);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(log);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/ReagentProfile", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                return "-1";
            }
        } catch (Exception e) {
            return "-1";
        }
    }

    // Sends a direct sale request with product type, deviceId, info as AdditionalData and userInfo
    // as CustomerInfo, then returns the server's text. Failures return exception text: getMessage,
    // possibly null, after the call starts, and toString during building.
    public static String saleDirectRequest(int type, String deviceId, String info, String userInfo) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "SaleDirectRequest");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo device = new PropertyInfo();
            PropertyInfo addinfo = new PropertyInfo();
            PropertyInfo userinfo = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(type);
            Request_InfoLog.setType(Integer.TYPE);
            request.addProperty(Request_InfoLog);
            device.setName("DeviceID");
            device.setValue(deviceId);
            device.setType(String.class);
            request.addProperty(device);
            addinfo.setName("AdditionalData");
            addinfo.setValue(info);
            addinfo.setType(String.class);
            request.addProperty(addinfo);
            userinfo.setName("CustomerInfo");
            userinfo.setValue(userInfo);
            userinfo.setType(String.class);
            request.addProperty(userinfo);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/SaleDirectRequest", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception2) {
                exception2.printStackTrace();
                return exception2.getMessage();
            }
        } catch (Exception exception3) {
            return exception3.toString();
        }
    }

    // Sets the active mode of a device and returns the answer parsed as an int. -200 covers every
    // failure once the call starts, including network errors, faults and non-integer answers. -300
    // covers failures while building the request. Example: an answer of "2" returns 2, and an
    // answer of "ok" returns -200. A server answer of -200 or -300 cannot be told apart from a
    // failure.
    public static int setDeviceActiveMode(int prodCode, String deviceLog, int mode, int contrlType, String log) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "SetDeviceActiveMode");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo mode2 = new PropertyInfo();
            PropertyInfo contrlType2 = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            PropertyInfo UserInfo = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(prodCode);
            Request_InfoLog.setType(Integer.TYPE);
            request.addProperty(Request_InfoLog);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(deviceLog);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            mode2.setName("Mode");
            mode2.setValue(mode);
            mode2.setType(Integer.TYPE);
            request.addProperty(mode2);
            contrlType2.setName("Type");
            contrlType2.setValue(contrlType);
            contrlType2.setType(Integer.TYPE);
            request.addProperty(contrlType2);
            UserInfo.setName("UserInfo");
            // The log argument travels as UserInfo; contrlType is sent as Type.
            UserInfo.setValue(log);
            UserInfo.setType(String.class);
            request.addProperty(UserInfo);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/SetDeviceActiveMode", envelope);
                // Parsing here, not in the caller, is what turns a non-integer answer into the
                // -200 result.
                int i = Integer.parseInt(((SoapPrimitive) envelope.getResponse()).toString());
                return i;
            } catch (Exception exception) {
                exception.printStackTrace();
                return -200;
            }
        } catch (Exception e) {
            return -300;
        }
    }

    // Sends the same parameters as setDeviceActiveMode, with profile under ProdCode, to the
    // ByProfile operation. It returns the raw answer text without parsing, so non-numeric answers
    // pass through. Its failure values are the strings "-200" and "-300".
    public static String setDeviceActiveModeByProfile(int profile, String deviceLog, int mode, int contrlType, String log) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "SetDeviceActiveModeByProfile");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo mode2 = new PropertyInfo();
            PropertyInfo contrlType2 = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            PropertyInfo UserInfo = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(profile);
            Request_InfoLog.setType(Integer.TYPE);
            request.addProperty(Request_InfoLog);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(deviceLog);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            mode2.setName("Mode");
            mode2.setValue(mode);
            mode2.setType(Integer.TYPE);
            request.addProperty(mode2);
            contrlType2.setName("Type");
            contrlType2.setValue(contrlType);
            contrlType2.setType(Integer.TYPE);
            request.addProperty(contrlType2);
            UserInfo.setName("UserInfo");
            UserInfo.setValue(log);
            UserInfo.setType(String.class);
            request.addProperty(UserInfo);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/SetDeviceActiveModeByProfile", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
                return "-200";
            }
        } catch (Exception e) {
            return "-300";
        }
    }

    // Requests activation of product type with info sent as Serial, deviceLog as DeviceID and id
    // as AdditionalData, then returns the server's text. Failures return exception text:
    // getMessage, possibly null, after the call starts, and toString while building.
    public static String requestActive(int type, String info, String deviceLog, String id) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "RequestActive");
            PropertyInfo Request_Product = new PropertyInfo();
            PropertyInfo RequestActivecode = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo deviceId = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            Request_Product.setName("ProdCode");
            Request_Product.setValue(type);
            Request_Product.setType(Integer.TYPE);
            request.addProperty(Request_Product);
            RequestActivecode.setName("Serial");
            RequestActivecode.setValue(info);
            RequestActivecode.setType(String.class);
            request.addProperty(RequestActivecode);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(deviceLog);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            deviceId.setName("AdditionalData");
            deviceId.setValue(id);
            deviceId.setType(String.class);
            request.addProperty(deviceId);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/RequestActive", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception2) {
                exception2.printStackTrace();
                return exception2.getMessage();
            }
        } catch (Exception exception3) {
            return exception3.toString();
        }
    }

    // Calls the RequestDirectActive2 operation with info sent as UserInfo, chosenStore as RefCode,
    // deviceLog as DeviceID and id as AdditionalData. The "2" suffix must appear in both the
    // SoapObject name and the SOAP action. Failures return exception text as in requestActive.
    public static String requestDirectActive(int type, String info, String chosenStore, String deviceLog, String id) {
        try {
            SoapObject request = new SoapObject("http://vendor.example/", "RequestDirectActive2");
            PropertyInfo Request_InfoLog = new PropertyInfo();
            PropertyInfo Request_info = new PropertyInfo();
            PropertyInfo chosenStre = new PropertyInfo();
            PropertyInfo Request_deviceLog = new PropertyInfo();
            PropertyInfo deviceId = new PropertyInfo();
            PropertyInfo version = new PropertyInfo();
            Request_InfoLog.setName("ProdCode");
            Request_InfoLog.setValue(type);
            Request_InfoLog.setType(Integer.TYPE);
            request.addProperty(Request_InfoLog);
            Request_info.setName("UserInfo");
            Request_info.setValue(info);
            Request_info.setType(String.class);
            request.addProperty(Request_info);
            chosenStre.setName("RefCode");
            chosenStre.setValue(chosenStore);
            chosenStre.setType(String.class);
            request.addProperty(chosenStre);
            Request_deviceLog.setName("DeviceID");
            Request_deviceLog.setValue(deviceLog);
            Request_deviceLog.setType(String.class);
            request.addProperty(Request_deviceLog);
            deviceId.setName("AdditionalData");
            deviceId.setValue(id);
            deviceId.setType(String.class);
            request.addProperty(deviceId);
            version.setName("Ver");
            version.setValue(G.defaultFontId);
            version.setType(Integer.TYPE);
            request.addProperty(version);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                androidHttpTransport.call("http://vendor.example/RequestDirectActive2", envelope);
                Object response = (SoapPrimitive) envelope.getResponse();
                return response.toString();
            } catch (Exception exception2) {
                exception2.printStackTrace();
                return exception2.getMessage();
            }
        } catch (Exception exception4) {
            return exception4.toString();
        }
    }

    // Submits activation for a process id, codeTOSubmit, sent first as ProcessID, together with
    // product, Serial, DeviceID and AdditionalData. Request building has no try here, so anything
    // thrown there reaches the caller. Only call and response failures are caught, and they return
    // toString, which is never null.
    public static String submitActive(int type, String info, String deviceLog, String id, String codeTOSubmit) {
        SoapObject request = new SoapObject("http://vendor.example/", "SubmitActive");
        PropertyInfo Request_ProcessID = new PropertyInfo();
        PropertyInfo Request_Product = new PropertyInfo();
        PropertyInfo Request_InfoLog = new PropertyInfo();
        PropertyInfo Request_deviceLog = new PropertyInfo();
        PropertyInfo deviceId = new PropertyInfo();
        PropertyInfo version = new PropertyInfo();
        Request_ProcessID.setName("ProcessID");
        Request_ProcessID.setValue(codeTOSubmit);
        Request_ProcessID.setType(String.class);
        request.addProperty(Request_ProcessID);
        Request_Product.setName("ProdCode");
        Request_Product.setValue(type);
        Request_Product.setType(Integer.TYPE);
        request.addProperty(Request_Product);
        Request_InfoLog.setName("Serial");
        Request_InfoLog.setValue(info);
        Request_InfoLog.setType(String.class);
        request.addProperty(Request_InfoLog);
        Request_deviceLog.setName("DeviceID");
        Request_deviceLog.setValue(deviceLog);
        Request_deviceLog.setType(String.class);
        request.addProperty(Request_deviceLog);
        deviceId.setName("AdditionalData");
        deviceId.setValue(id);
        deviceId.setType(String.class);
        request.addProperty(deviceId);
        version.setName("Ver");
        version.setValue(G.defaultFontId);
        version.setType(Integer.TYPE);
        request.addProperty(version);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
        try {
            androidHttpTransport.call("http://vendor.example/SubmitActive", envelope);
            Object response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return exception.toString();
        }
    }

    // Builds exactly the same request as submitActive and sends it to the VerifyActive operation.
    // The two differ only in the remote method name and SOAP action, and both handle errors the
    // same way.
    public static String verifyActive(int type, String info, String deviceLog, String id, String codeTOSubmit) {
        SoapObject request = new SoapObject("http://vendor.example/", "VerifyActive");
        PropertyInfo Request_ProcessID = new PropertyInfo();
        PropertyInfo Request_Product = new PropertyInfo();
        PropertyInfo Request_InfoLog = new PropertyInfo();
        PropertyInfo Request_deviceLog = new PropertyInfo();
        PropertyInfo deviceId = new PropertyInfo();
        PropertyInfo version = new PropertyInfo();
        Request_ProcessID.setName("ProcessID");
        Request_ProcessID.setValue(codeTOSubmit);
        Request_ProcessID.setType(String.class);
        request.addProperty(Request_ProcessID);
        Request_Product.setName("ProdCode");
        Request_Product.setValue(type);
        Request_Product.setType(Integer.TYPE);
        request.addProperty(Request_Product);
        Request_InfoLog.setName("Serial");
        Request_InfoLog.setValue(info);
        Request_InfoLog.setType(String.class);
        request.addProperty(Request_InfoLog);
        Request_deviceLog.setName("DeviceID");
        Request_deviceLog.setValue(deviceLog);
        Request_deviceLog.setType(String.class);
        request.addProperty(Request_deviceLog);
        deviceId.setName("AdditionalData");
        deviceId.setValue(id);
        deviceId.setType(String.class);
        request.addProperty(deviceId);
        version.setName("Ver");
        version.setValue(G.defaultFontId);
        version.setType(Integer.TYPE);
        request.addProperty(version);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
        try {
            androidHttpTransport.call("http://vendor.example/VerifyActive", envelope);
            Object response = (SoapPrimitive) envelope.getResponse();
            return response.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return exception.toString();
        }
    }
}
