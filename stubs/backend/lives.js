// Stand-in for the ChatVideo backend's lives: going live and ending it, watching (viewers joining and
// leaving), likes and reports. State is in memory like store.js; a live is { owner id, likes, viewer ids }.
//
// Socket.IO (payloads are JSON strings, as the app's handlers expect):
//   from the app  startLive                  the sender goes live (everyone hears userLive "on", chat.js)
//                 stopLive                   the sender's live ends (userLive "off"); also when the
//                                            broadcaster's last client goes. Its length in seconds is
//                                            added to the owner's liveTime (sent as the owner's update)
//                 joinLive   <owner id>      the sender watches that live
//                 leaveLive  <owner id>      the sender stops watching it (also when the viewer's client goes)
//                 likeLive   <owner id>      a like: the live's likes and its owner's likes rise by one
//                 reportLive { id, reason }  a report of that live (reason: the index of the reason picked)
//   to the app    liveUpdated                Live { owner, likes, viewers }, to the owner and the viewers of that live
// REST:
//   GET /api/streams              the lives now: Live { owner, likes, viewers }, most viewers first
//   GET /api/lives/:id/viewers    the users watching that user's live
'use strict';
const store = require('./store');
const sockets = require('./sockets');
const chat = require('./chat');
const { route } = require('./rest');

const lives = new Map();   // owner id -> { startedAt, likes, viewers: Set of user ids, reports: [{ reporterId, reason }] }
const liveChannel = ownerId => 'live:' + ownerId;

function toLive(ownerId) {
  const live = lives.get(ownerId);
  return { owner: store.getUser(ownerId), likes: live.likes, viewers: live.viewers.size };
}

function liveChanged(ownerId) {
  sockets.broadcastTo(liveChannel(ownerId), 'liveUpdated', toLive(ownerId));
}

function start(socket) {
  const user = store.getUser(socket.data.userId);
  if (!user) return;
  socket.join(liveChannel(user.id));
  if (!lives.has(user.id)) lives.set(user.id, { startedAt: Date.now(), likes: 0, viewers: new Set(), reports: [] });
  chat.setLive(user, true);
  liveChanged(user.id);
}

function stop(userId) {
  const user = store.getUser(userId);
  if (!user || !lives.has(userId)) return;
  user.liveTime += Math.round((Date.now() - lives.get(userId).startedAt) / 1000);
  lives.delete(userId);
  sockets.userChanged(user);
  chat.setLive(user, false);
  sockets.leaveChannel(liveChannel(userId));
}

function leave(socket, ownerId) {
  const live = lives.get(ownerId);
  socket.leave(liveChannel(ownerId));
  if (live && live.viewers.delete(socket.data.userId)) liveChanged(ownerId);
}

sockets.onConnection(socket => {
  const watching = new Set();   // owner ids this client watches
  socket.on('startLive', () => start(socket));
  socket.on('stopLive', () => stop(socket.data.userId));
  socket.on('joinLive', ownerId => {
    const live = lives.get(ownerId);
    if (!live || ownerId === socket.data.userId) return;
    socket.join(liveChannel(ownerId));
    watching.add(ownerId);
    live.viewers.add(socket.data.userId);
    liveChanged(ownerId);
  });
  socket.on('leaveLive', ownerId => {
    watching.delete(ownerId);
    leave(socket, ownerId);
  });
  socket.on('likeLive', ownerId => {
    const live = lives.get(ownerId);
    const owner = store.getUser(ownerId);
    if (!live || !owner || ownerId === socket.data.userId) return;
    live.likes++;
    owner.likes++;
    sockets.userChanged(owner);
    liveChanged(ownerId);
  });
  socket.on('reportLive', json => {
    const report = JSON.parse(json);
    const live = lives.get(report.id);
    const owner = store.getUser(report.id);
    if (!live || !owner || report.id === socket.data.userId) return;
    live.reports.push({ reporterId: socket.data.userId, reason: report.reason });
    owner.reportado = true;
    owner.reportCount++;
    sockets.userChanged(owner);
  });
  socket.on('disconnect', async () => {
    for (const ownerId of watching) leave(socket, ownerId);
    const userId = socket.data.userId;
    // A live ends once its broadcaster has no client left.
    if (lives.has(userId) && (await sockets.clientsOf(userId)) === 0) stop(userId);
  });
});

route('GET', '/api/streams', () => {
  // Lives whose owner the store no longer knows (after /test/reset) are gone.
  for (const id of lives.keys()) if (!store.getUser(id)) lives.delete(id);
  return [200, [...lives.keys()].map(toLive).sort((a, b) => b.viewers - a.viewers)];
});

route('GET', '/api/lives/:id/viewers', (req, body, params) => {
  const live = lives.get(params.id);
  return [200, live ? [...live.viewers].map(store.getUser).filter(Boolean) : []];
});
