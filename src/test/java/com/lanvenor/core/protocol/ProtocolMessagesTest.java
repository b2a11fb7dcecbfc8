/*
 * Checks the generated protobuf classes of the protocol package with plain JUnit. roundTrip is the
 * shared step: a built message is serialised, parsed back with its own parser and as a
 * DynamicMessage over the same descriptor, and all three must be equal before the tests read
 * fields from the parsed copy. Other tests cover the routing-key option on a descriptor, equal
 * hashes of generated and dynamic forms, and the FormattedText oneof in builders and merged bytes.
 * The last covers enum lookup for known and unknown numbers.
 */
package com.lanvenor.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import org.junit.Test;

import protocol.routing.key.template.RoutingKeyTemplateProto;

/**
 * Builds each message kind, writes it, and parses it back, both through its own parser and as a
 * DynamicMessage of its descriptor. Then checks the oneof and enum rules.
 */
public class ProtocolMessagesTest {

    /**
     * Parses the written bytes with the message's own parser and as a DynamicMessage. Both must
     * equal the original.
     */
    private static <T extends Message> T roundTrip(T message) throws InvalidProtocolBufferException {
        byte[] bytes = message.toByteArray();
        @SuppressWarnings("unchecked")
        T parsed = (T) message.getParserForType().parseFrom(bytes);
        assertEquals(message, parsed);
        // The same bytes read without the generated class, only through the descriptor.
        DynamicMessage dynamic = DynamicMessage.parseFrom(message.getDescriptorForType(), bytes);
        // Equality is checked in both directions because the generated and the dynamic equals are
        // separate implementations that must agree.
        assertEquals(message, dynamic);
        assertEquals(dynamic, message);
        return parsed;
    }

    @Test
    public void authenticateConnectionRoundTrips() throws Exception {
        // Non-ASCII characters check that the string survives UTF-8 encoding: the umlaut takes two
        // bytes and the euro sign three.
        AuthenticateConnection parsed = roundTrip(AuthenticateConnection.newBuilder().setToken("t\u00f6ken-\u20ac").build());
        assertEquals("t\u00f6ken-\u20ac", parsed.getToken());
    }

    @Test
    public void connectionAuthenticationStateUpdatedRoundTripsAndNamesItsRoutingKey() throws Exception {
        ConnectionAuthenticationStateUpdated parsed = roundTrip(ConnectionAuthenticationStateUpdated.newBuilder()
                .setAuthenticated(true).setReason("ok").setUserID(-42).build());
        assertEquals(-42, parsed.getUserID());
        // The routing-key template is a custom option on the message descriptor, read through its
        // extension.
        assertEquals("connection.event.authenticated",
                ConnectionAuthenticationStateUpdated.getDescriptor().getOptions().getExtension(RoutingKeyTemplateProto.routingKeyTemplate));
    }

    @Test
    public void disconnectRequestRoundTrips() throws Exception {
        DisconnectRequest parsed = roundTrip(DisconnectRequest.newBuilder().setReason("bye").setMaybeFallback(true).build());
        assertEquals("bye", parsed.getReason());
    }

    @Test
    public void messageWindowRoundTripsAndHashesLikeAnEqualDynamicMessage() throws Exception {
        MessageWindow window = MessageWindow.newBuilder().setTitle("Title").setHeadline("Headline").setText("Text").build();
        assertEquals("Headline", roundTrip(window).getHeadline());
        // With every field set, generated and dynamic messages hash alike (proto3 defaults are
        // mixed in only by the generated form), so equal messages share a HashSet slot.
        assertEquals(window.hashCode(), DynamicMessage.parseFrom(MessageWindow.getDescriptor(), window.toByteArray()).hashCode());
    }

    @Test
    public void formattedTextTreeRoundTrips() throws Exception {
        // A list of four items: bold text, an italic link, a smiley and a nested list, so parsing
        // recurses into FormattedText inside FormattedText.
        FormattedText tree = FormattedText.newBuilder().setList(FormattedText.List.newBuilder()
                .addItems(FormattedText.newBuilder().setText(FormattedText.Text.newBuilder().setText("Hi ").setBold(true)))
                .addItems(FormattedText.newBuilder().setLink(FormattedText.Link.newBuilder().setHref("http://127.0.0.1/").setText("here").setItalic(true)))
                .addItems(FormattedText.newBuilder().setSmiley(FormattedText.Smiley.newBuilder().setJson("{\"id\":7}")))
                .addItems(FormattedText.newBuilder().setList(FormattedText.List.newBuilder()
                        .addItems(FormattedText.newBuilder().setText(FormattedText.Text.newBuilder().setText("inner"))))))
                .build();
        FormattedText parsed = roundTrip(tree);
        FormattedText.List items = parsed.getList();
        // Items keep their order: 0 text, 1 link, 2 smiley, 3 nested list.
        assertEquals(4, items.getItemsCount());
        assertEquals("http://127.0.0.1/", items.getItems(1).getLink().getHref());
        assertEquals("{\"id\":7}", items.getItems(2).getSmiley().getJson());
        assertEquals("inner", items.getItems(3).getList().getItems(0).getText().getText());
    }

    @Test
    public void formattedTextHoldsOneCaseAndTheLastOnTheWireWins() throws Exception {
        FormattedText.Builder builder = FormattedText.newBuilder().setText(FormattedText.Text.newBuilder().setText("a"));
        // Setting another case of the oneof replaces the text set just before.
        builder.setSmiley(FormattedText.Smiley.newBuilder().setJson("{}"));
        assertEquals(FormattedText.TypeCase.SMILEY, builder.getTypeCase());
        assertFalse(builder.hasText());
        // clearType leaves no case set, so the built message has TYPE_NOT_SET.
        assertEquals(FormattedText.TypeCase.TYPE_NOT_SET, builder.clearType().build().getTypeCase());

        byte[] text = FormattedText.newBuilder().setText(FormattedText.Text.newBuilder().setText("a")).build().toByteArray();
        byte[] link = FormattedText.newBuilder().setLink(FormattedText.Link.newBuilder().setHref("h")).build().toByteArray();
        // Parsing concatenated encodings merges them, and for a oneof the case read last replaces
        // the earlier one, so the link that follows the text wins.
        byte[] both = new byte[text.length + link.length];
        System.arraycopy(text, 0, both, 0, text.length);
        System.arraycopy(link, 0, both, text.length, link.length);
        FormattedText parsed = FormattedText.parseFrom(both);
        assertEquals(FormattedText.TypeCase.LINK, parsed.getTypeCase());
        assertFalse(parsed.hasText());
    }

    @Test
    public void enumsAreReadByNumberAndUnknownNumbersAreNotValues() {
        // forNumber maps known numbers and gives null for 9, which has no value.
        assertSame(ConnectionType.K3, ConnectionType.forNumber(2));
        assertNull(ConnectionType.forNumber(9));
        // The descriptor made for unknown number 9 has no index in the enum, so valueOf maps it to
        // UNRECOGNIZED rather than throwing.
        assertSame(ConnectionType.UNRECOGNIZED, ConnectionType.valueOf(ConnectionType.getDescriptor().findValueByNumberCreatingIfUnknown(9)));

        // The first enum type declared in the gender file; findValueByNumber returns null for
        // numbers it does not define.
        Descriptors.EnumDescriptor gender = GenderOuterClass.getDescriptor().getEnumTypes().get(0);
        assertEquals("FEMALE", gender.findValueByNumber(2).getName());
        assertNull(gender.findValueByNumber(9));
    }
}
