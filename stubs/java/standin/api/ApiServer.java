/*
 * Stand-in for the app's API server (api.callservice.example and api.dialer.example), which cannot
 * be had: a small HTTP server (the JDK's com.sun.net.httpserver) on a loopback port that answers
 * every POST /simplecallapi/<Name>/ that a task in com.welrarel.requesttask sends. It reads the
 * bodies into the app's own request classes and answers with its response classes, from its own
 * state: accounts made by signup, SMS codes and tokens it issued, payments per account and UK
 * numbers handed out from a pool. Rates, credit options, coupons and the pool come from
 * api-data.json beside this class (a classpath resource). Status codes are those that
 * ResponseValidation and the screens read. The app reaches it with -Dresting.base=<getBaseUrl()>
 * (see com.google.resting.a_2). Messages it would send by SMS or e-mail are printed and kept in
 * an outbox (lastMessageTo). Run: java standin.api.ApiServer [port], or new ApiServer(0).start().
 */
package standin.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrarel.request.AddDdiRequest;
import com.welrarel.request.ApplyCouponRequest;
import com.welrarel.request.CardPaymentRequest;
import com.welrarel.request.CreditOptionRequest;
import com.welrarel.request.ForgotIdRequest;
import com.welrarel.request.GetAvailableDdiRequest;
import com.welrarel.request.GetRateSheetRequest;
import com.welrarel.request.LoginRequest;
import com.welrarel.request.PaymentOrderIdRequest;
import com.welrarel.request.ResendVerificationSmsRequest;
import com.welrarel.request.SignupRequest;
import com.welrarel.request.SmsVerificationRequest;
import com.welrarel.response.AddDdiResponse;
import com.welrarel.response.ApplyCouponResponse;
import com.welrarel.response.BaseResponse;
import com.welrarel.response.CreditOptionResponse;
import com.welrarel.response.ForgotIdResponse;
import com.welrarel.response.GetAvailableDdiResponse;
import com.welrarel.response.GetRateSheetResponse;
import com.welrarel.response.LoginResponse;
import com.welrarel.response.PaymentOrderIdResponse;
import com.welrarel.response.PaymentResponse;
import com.welrarel.response.RegisteredPhonesBean;
import com.welrarel.response.ResponseValidation;
import com.welrarel.response.SignupResponse;
import com.welrarel.response.SmsVerificationResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

public class ApiServer implements HttpHandler {

	/** Status codes: those ResponseValidation reads (TOKEN_EXPIRED a token it refreshes), 101 and 501 as the screens read them. */
	public static final int OK = ResponseValidation.Success, ERROR = ResponseValidation.Page_Error, NO_CREDIT_OPTIONS = 101,
			TOKEN_EXPIRED = ResponseValidation.Api_Token_Error_Start_Code, ALREADY_REGISTERED = 501;

	/** The value BaseAsyncTask.getAuthorizationHeader builds, built the same way. */
	static final String AUTHORIZATION = "Basic "
			+ Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.ISO_8859_1));

	private static final String PATH = "/simplecallapi/";

	static class Account {
		String phone, country, email, currency, agentId, password, smsCode, sipPin, sipPassword, ddi, dnis;
		String[] offeredDdi;
		boolean verified;
		int payments;
		double balance;
		final Set<String> payOrders = new HashSet<String>(), usedCoupons = new HashSet<String>();
		final Set<String> phones = new LinkedHashSet<String>();
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final Random random = new SecureRandom();
	private final JsonNode data;
	private final HttpServer server;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> outbox = new HashMap<String, String>();
	private final LinkedList<String[]> freeDdis = new LinkedList<String[]>();
	private int sequence;

	/** Binds a loopback port (0 picks a free one) and loads api-data.json; start() serves. */
	public ApiServer(int port) throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("api-data.json");
		if (in == null) {
			throw new FileNotFoundException("standin/api/api-data.json is not on the classpath");
		}
		try {
			data = mapper.readTree(in);
		} finally {
			in.close();
		}
		for (JsonNode number : data.path("ddiPool")) {
			freeDdis.add(new String[] { number.path("destinationNumber").getTextValue(), number.path("dnis").getTextValue() });
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		api.start();
		System.out.println("API stand-in listening; start the app with -Dresting.base=" + api.getBaseUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for the resting.base property. */
	public String getBaseUrl() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
	}

	/** The last SMS (by phone number) or e-mail (by address) that the server sent, or null. */
	public synchronized String lastMessageTo(String recipient) {
		return outbox.get(recipient);
	}

	/** Ends every session: each token-based request then gets TOKEN_EXPIRED until the app logs in again. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.startsWith(PATH) ? path.substring(PATH.length()).replaceAll("/+$", "") : "";
		int http = 200;
		BaseResponse reply;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				http = 401;
				reply = status(new BaseResponse(), ERROR, "Not authorised.");
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				http = 405;
				reply = status(new BaseResponse(), ERROR, "Only POST is served.");
			} else {
				synchronized (this) {
					reply = answer(name, body);
				}
				if (reply == null) {
					http = 404;
					reply = status(new BaseResponse(), ERROR, "Unknown request " + name + ".");
				}
			}
		} catch (IOException e) {
			http = 400;
			reply = status(new BaseResponse(), ERROR, "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			http = 500;
			reply = status(new BaseResponse(), ERROR, "Server error: " + e);
		}
		byte[] out = mapper.writeValueAsBytes(reply);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(http, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	/** The reply to one request, or null for a name that no task posts to. */
	private BaseResponse answer(String name, byte[] body) throws IOException {
		switch (name) {
		case "signup": return signup(read(body, SignupRequest.class));
		case "Login": return login(read(body, LoginRequest.class));
		case "SmsVerification": return smsVerification(read(body, SmsVerificationRequest.class));
		case "ResendVerificationSms": return resendSms(read(body, ResendVerificationSmsRequest.class));
		case "ForgetPassword": return forgotId(read(body, ForgotIdRequest.class));
		case "GetRateSheet": return rateSheet(read(body, GetRateSheetRequest.class));
		case "CreditOption": return creditOptions(read(body, CreditOptionRequest.class));
		case "ApplyCoupon": return applyCoupon(read(body, ApplyCouponRequest.class));
		case "PaymentOrderId": return paymentOrderId(read(body, PaymentOrderIdRequest.class));
		// A card payment's request holds every field of a PayPal one, and more.
		case "Payment": return payment(read(body, CardPaymentRequest.class));
		case "GetAvailableDdi": return availableDdi(read(body, GetAvailableDdiRequest.class));
		case "AddDdi": return addDdi(read(body, AddDdiRequest.class));
		default: return null;
		}
	}

	private <T> T read(byte[] body, Class<T> type) throws IOException {
		return mapper.readValue(body, 0, body.length, type);
	}

	private SignupResponse signup(SignupRequest req) {
		SignupResponse res = new SignupResponse();
		String phone = req.getPhone();
		if (phone == null || !phone.matches("\\+?\\d{6,15}")) {
			return status(res, ERROR, "Please enter a valid phone number.");
		}
		if (req.getEmail() == null || !req.getEmail().trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return status(res, ERROR, "Please enter a valid email address.");
		}
		if (accounts.containsKey(phone)) {
			return status(res, ALREADY_REGISTERED, "The number " + phone + " is already registered. Please log in.");
		}
		Account a = new Account();
		a.phone = phone;
		a.country = req.getCountry();
		a.email = req.getEmail().trim();
		a.currency = data.path("currencies").path(String.valueOf(a.country)).getTextValue();
		if (a.currency == null) {
			a.currency = data.path("defaultCurrency").getTextValue();
		}
		a.agentId = "AG" + (++sequence);
		a.password = secret(8);
		a.phones.add(phone);
		accounts.put(phone, a);
		sendSmsCode(a);
		res.setAgentId(a.agentId);
		res.setApiToken(newToken(a));
		res.setCurrency(a.currency);
		res.setPassword(a.password);
		res.setRateSheetVersion(data.path("rateSheetVersion").getIntValue());
		return status(res, OK, "Your account has been created.");
	}

	private LoginResponse login(LoginRequest req) {
		LoginResponse res = new LoginResponse();
		Account a = accounts.get(req.getAccountNo());
		if (a == null) {
			return status(res, ERROR, "There is no account " + req.getAccountNo() + ".");
		}
		if (!a.password.equals(req.getPassword())) {
			return status(res, ERROR, "The password is not correct.");
		}
		res.setApiToken(newToken(a));
		res.setUserVerified(a.verified);
		res.setAgentId(a.agentId);
		res.setUserFlag(Integer.valueOf(a.payments > 0 ? 1 : 0));
		res.setCurrency(a.currency);
		res.setCountry(a.country);
		res.setEmail(a.email);
		res.setPin(a.sipPin);
		res.setPassword(a.sipPassword);
		res.setDestinationNumber(a.ddi);
		res.setDnis(a.dnis);
		res.setNoOfPayment(Integer.toString(a.payments));
		res.setRateSheetVersion(data.path("rateSheetVersion").getIntValue());
		return status(res, OK, "Welcome back.");
	}

	private SmsVerificationResponse smsVerification(SmsVerificationRequest req) {
		SmsVerificationResponse res = new SmsVerificationResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		if (a.verified) {
			return status(res, OK, "Your account is already verified.");
		}
		if (a.smsCode == null || !a.smsCode.equals(req.getSmsVerificationCode())) {
			return status(res, ERROR, "The verification code is not correct.");
		}
		a.verified = true;
		a.smsCode = null;
		return status(res, OK, "Your account is verified.");
	}

	private SmsVerificationResponse resendSms(ResendVerificationSmsRequest req) {
		SmsVerificationResponse res = new SmsVerificationResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		if (a.verified) {
			return status(res, ERROR, "Your account is already verified.");
		}
		sendSmsCode(a);
		return status(res, OK, "A new code has been sent to " + a.phone + ".");
	}

	private ForgotIdResponse forgotId(ForgotIdRequest req) {
		ForgotIdResponse res = new ForgotIdResponse();
		Account a = accounts.get(req.getAccountNo());
		if (a == null || req.getEmail() == null || !a.email.equalsIgnoreCase(req.getEmail().trim())) {
			return status(res, ERROR, "No account matches this account id and email.");
		}
		send(a.email, "Your simplecall account id is " + a.phone + " and your password is " + a.password + ".");
		return status(res, OK, "Your account details have been sent to " + a.email + ".");
	}

	private GetRateSheetResponse rateSheet(GetRateSheetRequest req) throws IOException {
		GetRateSheetResponse res = new GetRateSheetResponse();
		if (account(req.getApiToken(), null, res) == null) {
			return res;
		}
		JsonNode sheet = data.path("rateSheets").path(String.valueOf(req.getCurrency()));
		if (sheet.isMissingNode()) {
			return status(res, ERROR, "There are no rates in " + req.getCurrency() + ".");
		}
		return status(mapper.readValue(sheet, GetRateSheetResponse.class), OK, null);
	}

	private CreditOptionResponse creditOptions(CreditOptionRequest req) throws IOException {
		CreditOptionResponse res = new CreditOptionResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		JsonNode options = data.path("creditOptions").path(String.valueOf(req.getCurrency()));
		if (options.isMissingNode()) {
			return status(res, NO_CREDIT_OPTIONS, "Credit cannot be bought in " + req.getCurrency() + " yet.");
		}
		res = status(mapper.readValue(options, CreditOptionResponse.class), OK, null);
		if (Boolean.TRUE.equals(req.getOnlyOffer())) {
			res.setCreditList(null);
			res.setBundleList(null);
			res.setBdOffers(null);
		}
		List<RegisteredPhonesBean> phones = new ArrayList<RegisteredPhonesBean>();
		for (String phone : a.phones) {
			RegisteredPhonesBean bean = new RegisteredPhonesBean();
			bean.setPhone(phone);
			phones.add(bean);
		}
		res.setRegisteredPhones(phones);
		return res;
	}

	private ApplyCouponResponse applyCoupon(ApplyCouponRequest req) {
		ApplyCouponResponse res = new ApplyCouponResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		String refused = couponRefusal(a, req.getCouponCode(), req.getCurrency(), req.getTopupAmount());
		if (refused != null) {
			return status(res, ERROR, refused);
		}
		int percent = data.path("coupons").path(req.getCouponCode()).path("percent").getIntValue();
		res.setCouponStatus("valid");
		return status(res, OK, String.format("Coupon %s adds %d%% extra credit: %.2f %s.", req.getCouponCode(), percent,
				req.getTopupAmount() * percent / 100.0, req.getCurrency()));
	}

	private PaymentOrderIdResponse paymentOrderId(PaymentOrderIdRequest req) {
		PaymentOrderIdResponse res = new PaymentOrderIdResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		int order = ++sequence;
		res.setOrderId("ORD" + order);
		res.setTotalPayOrderId("PAY" + order);
		a.payOrders.add(res.getTotalPayOrderId());
		return status(res, OK, null);
	}

	private PaymentResponse payment(CardPaymentRequest req) {
		PaymentResponse res = new PaymentResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		if (!a.payOrders.contains(req.getTotalPayOrderId())) {
			return status(res, ERROR, "Unknown payment order " + req.getTotalPayOrderId() + ".");
		}
		if (!"approved".equalsIgnoreCase(req.getGateWayResultCode())) {
			return status(res, ERROR, "The payment was not approved.");
		}
		int credit = req.getCreditAmount() == null ? 0 : req.getCreditAmount().intValue();
		String coupon = req.getPromotionCode();
		boolean hasCoupon = coupon != null && !coupon.isEmpty();
		String refused = hasCoupon ? couponRefusal(a, coupon, req.getCurrency(), credit) : null;
		if (refused != null) {
			return status(res, ERROR, refused);
		}
		List<String> offers = new ArrayList<String>();
		if (req.getOfferOrderIds() != null) {
			offers.addAll(req.getOfferOrderIds());
		}
		offers.add(req.getBdOfferOrderId());
		for (String offer : offers) {
			if (offer != null && !offer.isEmpty() && !isOffer(req.getCurrency(), offer)) {
				return status(res, ERROR, "Unknown offer " + offer + ".");
			}
		}
		a.payOrders.remove(req.getTotalPayOrderId());
		a.payments++;
		// The first payment opens the SIP account; Login and AddDdi hand over its PIN.
		if (a.sipPin == null) {
			a.sipPin = digits(8);
			a.sipPassword = secret(10);
		}
		a.balance += credit;
		if (hasCoupon) {
			a.usedCoupons.add(coupon);
			a.balance += credit * data.path("coupons").path(coupon).path("percent").getIntValue() / 100.0;
		}
		if (req.getNumberToApplyOffer() != null && !req.getNumberToApplyOffer().isEmpty()) {
			a.phones.add(req.getNumberToApplyOffer());
		}
		res.setBalance(String.format("%.2f", a.balance));
		return status(res, OK, "Your payment has been received.");
	}

	private GetAvailableDdiResponse availableDdi(GetAvailableDdiRequest req) {
		GetAvailableDdiResponse res = new GetAvailableDdiResponse();
		Account a = account(req.getApiToken(), null, res);
		if (a == null) {
			return res;
		}
		if (a.ddi != null) {
			a.offeredDdi = new String[] { a.ddi, a.dnis };
		} else if (a.payments == 0) {
			return status(res, ERROR, "A number comes with your first payment.");
		} else if (a.offeredDdi == null) {
			if (freeDdis.isEmpty()) {
				return status(res, ERROR, "No number is free now. Please try again later.");
			}
			a.offeredDdi = freeDdis.removeFirst();
		}
		res.setDestinationNumber(a.offeredDdi[0]);
		res.setDnis(a.offeredDdi[1]);
		return status(res, OK, null);
	}

	/** With a destination number the offered number is taken; without one the offer goes back to the pool. Either way the account's SIP PIN is answered. */
	private AddDdiResponse addDdi(AddDdiRequest req) {
		AddDdiResponse res = new AddDdiResponse();
		Account a = account(req.getApiToken(), req.getAccountNo(), res);
		if (a == null) {
			return res;
		}
		if (a.payments == 0) {
			return status(res, ERROR, "Please add credit first.");
		}
		String number = req.getDestinationNumber();
		if (number != null && !number.isEmpty()) {
			if (a.offeredDdi == null || !a.offeredDdi[0].equals(number)) {
				return status(res, ERROR, "The number " + number + " is not offered to you.");
			}
			a.ddi = a.offeredDdi[0];
			a.dnis = a.offeredDdi[1];
		} else if (a.offeredDdi != null && a.ddi == null) {
			freeDdis.addFirst(a.offeredDdi);
		}
		a.offeredDdi = null;
		// New to the app unless it sent the PIN it holds (from Login).
		res.setNewPin(!a.sipPin.equals(req.getPin()));
		res.setPin(a.sipPin);
		res.setPassword(a.sipPassword);
		return status(res, OK, null);
	}

	/**
	 * The account that the token was issued to, or null with res's status set: TOKEN_EXPIRED for
	 * an unknown or ended token, ERROR when the request names another account.
	 */
	private Account account(String token, String accountNo, BaseResponse res) {
		String phone = token == null ? null : tokens.get(token);
		if (phone == null) {
			status(res, TOKEN_EXPIRED, "Your session has expired.");
			return null;
		}
		if (accountNo != null && !accountNo.equals(phone)) {
			status(res, ERROR, "There is no account " + accountNo + " in this session.");
			return null;
		}
		return accounts.get(phone);
	}

	/** Why a coupon does not apply to this top-up, or null when it does. */
	private String couponRefusal(Account a, String code, String currency, int topup) {
		JsonNode coupon = data.path("coupons").path(String.valueOf(code));
		if (coupon.isMissingNode() || !coupon.path("currency").getTextValue().equals(currency)) {
			return "The coupon code " + code + " is not valid.";
		}
		if (a.usedCoupons.contains(code)) {
			return "You have already used the coupon " + code + ".";
		}
		if (topup < coupon.path("minTopup").getIntValue()) {
			return "The coupon " + code + " needs a top-up of at least " + coupon.path("minTopup").getIntValue() + " " + currency + ".";
		}
		return null;
	}

	private boolean isOffer(String currency, String id) {
		JsonNode options = data.path("creditOptions").path(String.valueOf(currency));
		for (String list : new String[] { "offers", "bdOffers", "currentOffers" }) {
			for (JsonNode offer : options.path(list)) {
				if (id.equals(offer.path("offerID").getTextValue())) {
					return true;
				}
			}
		}
		return false;
	}

	private String newToken(Account a) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, a.phone);
		return token;
	}

	private void sendSmsCode(Account a) {
		a.smsCode = digits(4);
		send(a.phone, "Your simplecall verification code is " + a.smsCode);
	}

	private void send(String recipient, String message) {
		outbox.put(recipient, message);
		System.out.println("[api stand-in] to " + recipient + ": " + message);
	}

	private String digits(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	private String secret(int length) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder s = new StringBuilder();
		while (s.length() < length) {
			s.append(chars.charAt(random.nextInt(chars.length())));
		}
		return s.toString();
	}

	private static <T extends BaseResponse> T status(T res, int code, String message) {
		res.setStatusCode(code);
		res.setStatusMsg(message);
		return res;
	}
}
