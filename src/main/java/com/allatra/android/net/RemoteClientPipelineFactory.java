package com.allatra.android.net;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;
import org.jboss.netty.handler.codec.frame.LengthFieldPrepender;
import org.jboss.netty.handler.codec.string.StringDecoder;
import org.jboss.netty.handler.codec.string.StringEncoder;
import org.jboss.netty.util.CharsetUtil;

/**
 * The client's pipeline: each message travels as a 4-byte length followed by its UTF-8 text, so
 * every JSON string reaches RemoteClientHandler whole, and the Strings that RemoteClient writes go
 * out the same way.
 */
public class RemoteClientPipelineFactory implements ChannelPipelineFactory {
	/** The largest message accepted, in bytes. */
	private static final int MAX_FRAME = 1024 * 1024;

	private final RemoteClient client;

	public RemoteClientPipelineFactory(RemoteClient client) {
		this.client = client;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("frameDecoder", new LengthFieldBasedFrameDecoder(MAX_FRAME, 0, 4, 0, 4));
		pipeline.addLast("stringDecoder", new StringDecoder(CharsetUtil.UTF_8));
		pipeline.addLast("frameEncoder", new LengthFieldPrepender(4));
		pipeline.addLast("stringEncoder", new StringEncoder(CharsetUtil.UTF_8));
		pipeline.addLast("handler", new RemoteClientHandler(client));
		return pipeline;
	}
}
