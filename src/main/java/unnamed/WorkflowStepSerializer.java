/*
 * Serializer for WorkflowStep with eight elements in a fixed order, the first two being required
 * strings. deserialize reads elements in whatever index order the decoder returns, sets bit k of
 * fieldsMask for each element k read, and passes the mask and values to the WorkflowStep
 * constructor. serialize always writes the two strings and writes each later element only when it
 * differs from null or an empty collection, or when the encoder's f check on the descriptor
 * returns true. INSTANCE and descriptor are built once, at class load.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class WorkflowStepSerializer implements GeneratedSerializer {
    public static final WorkflowStepSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        WorkflowStepSerializer serializer = new WorkflowStepSerializer();
        INSTANCE = serializer;

        // Eight elements: id and type are added with false, the other six with true.
        PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.revenuecat.purchases.common.workflows.WorkflowStep", serializer, 8);
        desc.i("id", false);
        desc.i("type", false);
        desc.i("screen_id", true);
        desc.i("param_values", true);
        desc.i("triggers", true);
        desc.i("outputs", true);
        desc.i("trigger_actions", true);
        desc.i("metadata", true);
        descriptor = desc;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return FileUtils.EMPTY_SERIALIZERS;
    }

    @Override
    public final KSerializer[] childSerializers() {
        // Order must match the element indices 0 to 7; screen_id and metadata are wrapped as
        // nullable, and indices 3 to 6 reuse the WorkflowStep.i slots at the same index.
        KSerializer[] serializers = WorkflowStep.i;
        StringSerializer stringType = StringSerializer.a;
        return new KSerializer[]{
                stringType,
                stringType,
                NullableSerializers.nullable(stringType),
                serializers[3],
                serializers[4],
                serializers[5],
                serializers[6],
                NullableSerializers.nullable(MetadataSerializer.INSTANCE)
        };
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        decoder.getClass();

        PluginGeneratedSerialDescriptor desc = descriptor;
        CompositeDecoder decoderDelegate = decoder.c(desc);

        boolean running = true;
        KSerializer[] serializers = WorkflowStep.i;
        // Elements id, type and metadata read give 1 | 2 | 128 = 131.
        int fieldsMask = 0;
        MetadataObject metadata = null;
        String id = null;
        String type = null;
        String screenId = null;
        Map paramValues = null;
        List triggers = null;
        Map outputs = null;
        Map triggerActions = null;

        do {
            // -1 ends the loop; indices 0 to 7 fill the matching element, and any other index goes
            // to Checks.unknownField and returns null.
            int index = decoderDelegate.j(desc);
            switch (index) {
                case -1: // no more elements
                    running = false;
                    break;
                case 0:
                    id = decoderDelegate.n(desc, 0);
                    fieldsMask |= 1;
                    break;
                case 1:
                    type = decoderDelegate.n(desc, 1);
                    fieldsMask |= 2;
                    break;
                case 2:
                    // The value held so far is passed in, so a repeated element is read with the
                    // earlier value as its fourth argument.
                    screenId = (String) decoderDelegate.x(desc, 2, StringSerializer.a, screenId);
                    fieldsMask |= 4;
                    break;
                case 3:
                    paramValues = (Map) decoderDelegate.r(desc, 3, serializers[3], paramValues);
                    fieldsMask |= 8;
                    break;
                case 4:
                    triggers = (List) decoderDelegate.r(desc, 4, serializers[4], triggers);
                    fieldsMask |= 16;
                    break;
                case 5:
                    outputs = (Map) decoderDelegate.r(desc, 5, serializers[5], outputs);
                    fieldsMask |= 32;
                    break;
                case 6:
                    triggerActions = (Map) decoderDelegate.r(desc, 6, serializers[6], triggerActions);
                    fieldsMask |= 64;
                    break;
                case 7:
                    metadata = (MetadataObject) decoderDelegate.x(desc, 7, MetadataSerializer.INSTANCE, metadata);
                    fieldsMask |= 128;
                    break;
                default:
                    Checks.unknownField(index);
                    return null;
            }
        } while (running);

        decoderDelegate.a(desc);
        // Elements never read stay null here; the mask lets the constructor tell absent elements
        // apart.
        return new WorkflowStep(fieldsMask, id, type, screenId, paramValues, triggers, outputs, triggerActions, metadata);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        WorkflowStep stepData = (WorkflowStep) obj;
        stepData.getClass();

        PluginGeneratedSerialDescriptor desc = descriptor;
        CompositeEncoder encoderDelegate = encoder.c(desc);
        KSerializer[] serializers = WorkflowStep.i;

        // Elements 0 and 1 are written on every call, from fields a and b.
        encoderDelegate.w(desc, 0, stepData.a);
        encoderDelegate.w(desc, 1, stepData.b);

        String screenId = stepData.c;
        // A null screen id is skipped unless the f check returns true.
        if (encoderDelegate.f(desc) || screenId != null) {
            encoderDelegate.A(desc, 2, StringSerializer.a, screenId);
        }

        Map paramValues = stepData.d;
        // True when element 3 must be written: the f check returned true or the map is not the
        // empty map, so an empty map is normally left out.
        boolean paramValuesEmpty = encoderDelegate.f(desc) || !HashUtils.areEqual(paramValues, emptyMap.INSTANCE);
        if (paramValuesEmpty) {
            encoderDelegate.o(desc, 3, serializers[3], paramValues);
        }

        List triggers = stepData.e;
        // Same rule as element 3, compared against the empty list.
        boolean triggersEmpty = encoderDelegate.f(desc) || !HashUtils.areEqual(triggers, EmptyList.INSTANCE);
        if (triggersEmpty) {
            encoderDelegate.o(desc, 4, serializers[4], triggers);
        }

        Map outputs = stepData.f;
        // Same rule as element 3, for element 5.
        boolean outputsEmpty = encoderDelegate.f(desc) || !HashUtils.areEqual(outputs, emptyMap.INSTANCE);
        if (outputsEmpty) {
            encoderDelegate.o(desc, 5, serializers[5], outputs);
        }

        Map triggerActions = stepData.g;
        // Same rule as element 3, for element 6.
        boolean triggerActionsEmpty = encoderDelegate.f(desc) || !HashUtils.areEqual(triggerActions, emptyMap.INSTANCE);
        if (triggerActionsEmpty) {
            encoderDelegate.o(desc, 6, serializers[6], triggerActions);
        }

        MetadataObject metadata = stepData.h;
        // Like the screen id, a null metadata value is skipped unless the f check returns true.
        if (encoderDelegate.f(desc) || metadata != null) {
            encoderDelegate.A(desc, 7, MetadataSerializer.INSTANCE, metadata);
        }

        encoderDelegate.a(desc);
    }
}
