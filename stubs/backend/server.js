// Stand-in for the ChatVideo backend: Socket.IO (sockets.js) and REST (rest.js) on one port, state in
// memory (store.js). Started by the tests (src/test/java/.../BackendServer.java) and by the app's start.
// Port from the PORT environment variable (default 3000), bound to 127.0.0.1 only.
'use strict';
const http = require('http');
const { Server } = require('socket.io');
const rest = require('./rest');
const sockets = require('./sockets');
// Profile routes (photo, colour, settings, support form, terms pages).
require('./profile');
const chat = require('./chat');
require('./rooms');
require('./usuarios');
require('./lives');

const port = Number(process.env.PORT || 3000);
const server = http.createServer((req, res) => chat.handleRaw(req, res) || rest.handle(req, res));
const io = new Server(server);
sockets.init(io);
chat.init(io);

server.listen(port, '127.0.0.1', () => {
  console.log('backend stand-in listening on 127.0.0.1:' + port);
});
